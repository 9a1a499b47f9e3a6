/*
 * Mutable holder for one recorded bet: the bet number, transaction id, draw number, amount, bet
 * and draw dates and time, member id, item number, and game name and type. Each field has a plain
 * getter/setter and nothing is derived.
 */
package com.allator.huahui1.data;

public class Data_SuccessBet {

    /**
     * numberBet3 is an int, unlike the String numberBet2 in Data_BuyPageDisplay. Any leading zeros
     * of a number string are lost here; for example "0123" becomes 123.
     */
    private int numberBet3;
    /**
     * transaction_id is a String and is never checked for null or format in this class.
     */
    private String transaction_id;
    private String draw_no3;
    /**
     * The amount is a float, so a value such as 0.1 is held only approximately.
     */
    private float betValue3;
    /**
     * The dates and time stay as Strings with no parsing, so their format depends on the caller.
     */
    private String date_bet3;
    private String draw_time3;
    private String draw_date3;
    /**
     * member_id3 and item_no3 default to 0 until set.
     */
    private int member_id3;
    private int item_no3;
    private String game_name3;
    private String game_type3;

    public int getNumberBet3() {
        return numberBet3;
    }

    public void setNumberBet3(int numberBet3) {
        this.numberBet3 = numberBet3;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getDraw_no3() {
        return draw_no3;
    }

    public void setDraw_no3(String draw_no3) {
        this.draw_no3 = draw_no3;
    }

    public float getBetValue3() {
        return betValue3;
    }

    public void setBetValue3(float betValue3) {
        this.betValue3 = betValue3;
    }

    public String getDate_bet3() {
        return date_bet3;
    }

    public void setDate_bet3(String date_bet3) {
        this.date_bet3 = date_bet3;
    }

    public String getDraw_time3() {
        return draw_time3;
    }

    public void setDraw_time3(String draw_time3) {
        this.draw_time3 = draw_time3;
    }

    public String getDraw_date3() {
        return draw_date3;
    }

    public void setDraw_date3(String draw_date3) {
        this.draw_date3 = draw_date3;
    }

    public int getMember_id3() {
        return member_id3;
    }

    public void setMember_id3(int member_id3) {
        this.member_id3 = member_id3;
    }

    public int getItem_no3() {
        return item_no3;
    }

    public void setItem_no3(int item_no3) {
        this.item_no3 = item_no3;
    }

    public String getGame_name3() {
        return game_name3;
    }

    public void setGame_name3(String game_name3) {
        this.game_name3 = game_name3;
    }

    public String getGame_type3() {
        return game_type3;
    }

    public void setGame_type3(String game_type3) {
        this.game_type3 = game_type3;
    }
}
