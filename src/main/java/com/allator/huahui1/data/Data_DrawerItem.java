package com.allator.huahui1.data;

/**
 * One row of the navigation drawer: the string id of its title and the drawable id of its icon.
 */
public class Data_DrawerItem {

    /**
     * Both fields are resource ids, not text, and stay 0 until their setters run.
     */
    private int title;
    private int iconId;

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
