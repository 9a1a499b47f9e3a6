/*
 * Mutable holder for one game choice: ids, an image int, name, type and logo strings, and a
 * selection flag. It is plain accessors only.
 */
package com.allator.huahui1.data;

public class Data_GameSetup {

    private int game_id;
    private int image;
    private String game_name;
    private String game_type;
    private String logo_link;
    /**
     * selected has no initial value, so isSelected() returns null until set. Unboxing it in a
     * condition before then throws NullPointerException.
     */
    private Boolean selected;
    /**
     * draw_id defaults to 0 until setDraw_id is called.
     */
    private int draw_id;

    public int getDraw_id() {
        return draw_id;
    }

    public void setDraw_id(int draw_id) {
        this.draw_id = draw_id;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_type() {
        return game_type;
    }

    public void setGame_type(String game_type) {
        this.game_type = game_type;
    }

    public String getLogo_link() {
        return logo_link;
    }

    public void setLogo_link(String logo_link) {
        this.logo_link = logo_link;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
