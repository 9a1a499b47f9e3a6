/*
 * Mutable holder for one draw entry: ids, date, number and time as strings, four separate pantun
 * strings, a free text field and a selection flag. All members are plain accessors with no links
 * between fields.
 */
package com.allator.huahui1.data;

public class Data_DrawNos {

    private int draw_id;
    private int item_no;
    private int game_id;
    private String draw_date;
    private String draw_no;
    private String draw_time;
    private String pantun1;
    private String pantun2;
    private String pantun3;
    private String pantun4;

    private String text;
    /**
     * No initial value, so this is null until setIs_selected is called. Unboxing getIs_selected()
     * in an if before then throws NullPointerException.
     */
    private Boolean is_selected;

    /**
     * The getter is named getId while the setter is setDraw_id, so tools that pair accessors by
     * name see two different properties. Callers read this value only through getId.
     */
    public int getId () {
        return draw_id;
    }

    public void setDraw_id (int draw_id) {
        this.draw_id = draw_id;
    }

    public int getItem_no () {
        return item_no;
    }

    public void setItem_no (int item_no) {
        this.item_no = item_no;
    }

    public int getGame_id () {
        return game_id;
    }

    public void setGame_id (int game_id) {
        this.game_id = game_id;
    }

    public String getDraw_date () {
        return draw_date;
    }

    public void setDraw_date (String draw_date) {
        this.draw_date = draw_date;
    }

    public String getDraw_no () {
        return draw_no;
    }

    public void setDraw_no (String draw_no) {
        this.draw_no = draw_no;
    }

    public String getDraw_time () {
        return draw_time;
    }

    public void setDraw_time (String draw_time) {
        this.draw_time = draw_time;
    }

    /**
     * Each pantun field is stored and returned as given; nothing here joins them or checks which
     * are set.
     */
    public String getPantun1 () {
        return pantun1;
    }

    public void setPantun1 (String pantun1) {this.pantun1 = pantun1;}

    public String getPantun2 () {
        return pantun2;
    }

    public void setPantun2 (String pantun2) {this.pantun2 = pantun2;}

    public String getPantun3 () {
        return pantun3;
    }

    public void setPantun3 (String pantun3) {
        this.pantun3 = pantun3;
    }

    public String getPantun4 () {
        return pantun4;
    }

    public void setPantun4 (String pantun4) {
        this.pantun4 = pantun4;
    }

    /**
     * text is independent of the other fields, and no code in this class fills it from them.
     */
    public String getText () {return text;}

    public void setText (String text) {this.text = text;}

    public Boolean getIs_selected () {return is_selected;}

    public void setIs_selected (Boolean is_selected) {this.is_selected = is_selected;}

}
