/*
 * Mutable holder for one game entry: three int ids, a name, a logo link, a type, a closing
 * date-time, and an int image. Each member is a plain getter/setter pair with no parsing or
 * checks.
 */
package com.allator.huahui1.data;

public class Data_ChooseGame {

    /**
     * Unset ints default to 0, so a game_id, developer_id or local_id of 0 cannot be told apart
     * from one that was never set.
     */
    private int game_id;
    private int developer_id;
    private String game_name;
    private int local_id;
    private String logo_link;
    private String game_type;
    /**
     * Kept as a raw String and never parsed here, so its format is whatever the setter received.
     * Any ordering on it is text ordering.
     */
    private String draw_closing_datetime;
    private int image;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public int getDeveloper_id() {
        return developer_id;
    }

    public void setDeveloper_id(int developer_id) {
        this.developer_id = developer_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getLogo_link() {
        return logo_link;
    }

    public void setLogo_link(String logo_link) {
        this.logo_link = logo_link;
    }

    public String getGame_type() {
        return game_type;
    }

    public void setGame_type(String game_type) {
        this.game_type = game_type;
    }

    public int getLocal_id() {
        return local_id;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public String getDraw_closing_datetime() {
        return draw_closing_datetime;
    }

    public void setDraw_closing_datetime(String draw_closing_datetime) {
        this.draw_closing_datetime = draw_closing_datetime;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
