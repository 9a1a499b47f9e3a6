/*
 * Wraps HttpURLConnection to log in to a fixed server and post form data, and keeps session
 * cookies in one shared CookieManager. Each public method opens a connection into the static
 * httpURLConnection field. Private helpers then set cookies, write the POST body and read the
 * response through that same field, and a finally block disconnects it and sets it back to null.
 * Because every request goes through this one static field, calls must not overlap: a second
 * request would replace the connection the first one's helpers are using. connect() stores the
 * Set-Cookie values from the login reply, and autoConnect() and fetchWebData() send them back.
 */
package com.allator.huahui1.http;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyHttpURLConnection {

    /**
     * Holds the session cookies for all requests. It becomes the process-wide CookieHandler
     * default when none is set, and useCookie and putCookie also read and write it directly.
     */
    public static CookieManager cookieManager=new CookieManager();

    private static final String URL_LOGIN="https://www.appserver.example/android/android_member_login.php";
    /**
     * Cookies from the login reply are stored under this root URI rather than under the login URL.
     */
    private static final URI URI_DOMAIN=URI.create("https://www.appserver.example/");
    /**
     * Shared by every helper: set by the public methods or by openNewConnection, and cleared in
     * their finally blocks.
     */
    private static HttpURLConnection httpURLConnection= null;

    // auto connect
    public static String autoConnect(Activity activity){
        // Returned as is when no cookie is stored, so the caller can tell "no saved session" apart
        // from an I/O failure (null) or a server reply.
        String responseString="failed_no_dialog";

        try{
            if(CookieHandler.getDefault()==null){
                CookieHandler.setDefault(cookieManager);
            }
            URL url=new URL(URL_LOGIN);
            httpURLConnection=(HttpURLConnection)url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);

            // A request is made only when cookies exist; reading the input stream is what sends
            // the request with its Cookie header.
            if(useCookie(activity)){
                responseString=readInputStreamBody(activity);
            }

        }catch(IOException e){
            // null tells the caller an I/O error occurred; the finally block still disconnects.
            return null;

        }finally {
            if(httpURLConnection!=null){
                httpURLConnection.disconnect();
                httpURLConnection=null;
            }
        }

        return responseString;

    }   //   autoConnect()



    // submit preparedData of login to the URL
    public static String connect(String email, String pwd, Activity activity){
        String preparedData="targetAjax=login"+"&e="+encodeFormValue(email)+"&p="+encodeFormValue(pwd);

        try{
            // Unlike the other entry points, this always installs cookieManager as the default
            // handler, even if another one is set.
            CookieHandler.setDefault(cookieManager);

            URL url=new URL(URL_LOGIN);
            httpURLConnection=(HttpURLConnection)url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(20000);
            // Redirects are not followed, so putCookie reads the Set-Cookie headers of the login
            // reply itself and not those of a redirect target.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Language", "en-US");
            httpURLConnection.setUseCaches(false);

            // The body must be written before putCookie, because reading the header fields sends
            // the request and closes the chance to write output.
            writeOutputStreamBody(preparedData, activity);
            putCookie(URI_DOMAIN, activity);

            // The same connection whose headers putCookie just read also supplies the body here.
            return readInputStreamBody(activity);

        }catch (IOException e){
            return null;

        }finally {
            if(httpURLConnection!=null){
                httpURLConnection.disconnect();
                httpURLConnection=null;
            }


        }

    }



    //  fetch Web date
    public static String fetchWebData(Activity activity, String urlString, String preparedData){
        // readInputStreamBody returns text even on a read error, so this stays null only if an
        // exception escapes before the read.
        String responseString=null;

        try{
            openNewConnection(activity, urlString);
            // The result is ignored: the request goes out whether or not a Cookie header was
            // added.
            useCookie(activity);
            writeOutputStreamBody(preparedData, activity);
            responseString=readInputStreamBody(activity);

        }finally {
            if(httpURLConnection!=null){
                httpURLConnection.disconnect();
                httpURLConnection=null;
            }
        }

        return responseString;

    }   //    fetchWebData()



    // private methods to be used in this class
    //  open a new Http Connection
    private static void openNewConnection(Activity activity, String urlString){
        // An IOException from the URL or from openConnection is swallowed, leaving the field as it
        // was, which is null after any finished call.
        try{
            if(CookieHandler.getDefault()==null){
                CookieHandler.setDefault(cookieManager);
            }
            URL url=new URL(urlString);
            httpURLConnection=(HttpURLConnection)url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);

        }catch(IOException e){

        }
    }   //    openNewConnection()


    // write preparedData to output stream
    private static void writeOutputStreamBody(String preparedData, Activity activity){
        DataOutputStream outStream=null;

        byte[] postData=preparedData.getBytes();
        int postDataLength=postData.length;

        try{
            // The method and headers must be set before getOutputStream, which starts the request.
            httpURLConnection.setRequestMethod("POST");
            // Content-Length is the number of encoded bytes rather than characters, so it matches
            // exactly what write sends.
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

            outStream=new DataOutputStream(httpURLConnection.getOutputStream());
            outStream.write(postData);
            outStream.flush();
            outStream.close();

        }catch(IOException e){
            // A write error is only logged; the caller still goes on to read the response.
            Log.e(activity.getLocalClassName(), "IOException outStream : "+e.toString());
        }finally {
            if(outStream!=null){
                try{
                    outStream.close();
                }catch (IOException e){

                }
            }
        }

    }   //    writeOutputStreamBody()



    //  read HTTP Response body from input stream
    private static String readInputStreamBody(Activity activity){
        // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
        StringBuilder responseStringBuilder=new StringBuilder();
        String line;
        BufferedReader reader=null;

        try{
            // InputStreamReader & BufferedReader open http response data stream
            reader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));

            // read Server Response
            while((line=reader.readLine())!=null){
                // append server response into string
                responseStringBuilder.append(line);
            }
            reader.close();

            Log.e(MyHttpURLConnection.class.getSimpleName(), "inputStream body : "+responseStringBuilder.toString());

        }catch (IOException e) {
            // On a read error, whatever text was read so far (possibly empty) is returned, never
            // null.
            Log.e(activity.getLocalClassName(), "IOException inputStream : "+e.toString());
        }finally {
            if(reader!=null){
                try{
                    reader.close();
                }catch (IOException e){

                }
            }
        }

        return responseStringBuilder.toString();

    }   //    readInputStreamBody()



    // verify information of  Status Line amd Header
    private static void showStreamInfo(Activity activity){
        try{
            int responseCode=httpURLConnection.getResponseCode();
            String responseMessage=httpURLConnection.getResponseMessage();
            String contentEncoding=httpURLConnection.getContentEncoding();
            Map<String, List<String>> headerFields=httpURLConnection.getHeaderFields();

            Set<Map.Entry<String, List<String>>> entrySet=headerFields.entrySet();
            Iterator<Map.Entry<String, List<String>>> iterator=entrySet.iterator();
            Map.Entry<String, List<String>> me=null;

            while(iterator.hasNext()){
                me=iterator.next();
            }

        }catch(IOException e){

        }

    }   //     showStreamInfo()



    // get cookie after establishing connection with Web
    private static void putCookie(URI uri, Activity activity){
        try{
            Map<String, List<String>> headerFields=httpURLConnection.getHeaderFields();

            // An empty header map means no response headers are present, so no cookies are stored.
            if(headerFields.size()>0){
                // get name-value list from Response Header
                List<String> headerFieldValue=headerFields.get("Set-Cookie");
                if(headerFieldValue!=null){
                    for(String cookieHeader : headerFieldValue){
                        // put name-value into cookie
                        cookieManager.getCookieStore().add(uri, HttpCookie.parse(cookieHeader).get(0));
                    }
                }
            }
        }catch(Exception e){

        }

    }   //     putCookie()


    // use Cookie, cookie -> httpURLConnection
    private static Boolean useCookie(Activity activity){
        Boolean cookieUsed=false;

        try{
            if(cookieManager.getCookieStore().getCookies().size()>0){
                // get cookie-values into a String, while cookie saved in cookie-manager
                String cookieValue= TextUtils.join(";", cookieManager.getCookieStore().getCookies());
                // put cookie-values ->httpURLConnection
                httpURLConnection.setRequestProperty("Cookie", cookieValue);

                // if cookie not used, not doing read-inputStream, etc.
                cookieUsed=true;
            }
        }catch(Exception e){
            // Any failure counts as "no cookie used", so autoConnect skips the request.
            cookieUsed=false;
        }

        return cookieUsed;
    }    //    useCookie()


    // URL-encodes a form value; a null value becomes the text "null" as with plain concatenation
    private static String encodeFormValue(String value){
        try{
            // String.valueOf turns null into "null", which is then encoded like any other text.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }catch(UnsupportedEncodingException e){
            // The fallback returns the raw text without encoding it.
            return String.valueOf(value);
        }
    }


}
