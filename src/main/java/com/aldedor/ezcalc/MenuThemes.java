/*
 * Builds a popup menu of nine colour themes and reports the one picked to a Handler. The
 * constructor loads each title from string resources, adds one menu item per theme whose item id
 * equals its index constant, and registers the menu as its own click listener; showMenu then
 * displays it. A click maps the item id to a ColorThemes ordinal and posts a Message whose Bundle
 * holds "status" and "theme". Context, handler and titles are static, so building a second menu
 * replaces the handler that every existing menu posts to.
 */
package com.aldedor.ezcalc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

@SuppressLint("ViewConstructor")
public class MenuThemes extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so shared by all instances and overwritten by each constructor call.
     */
    private static Context mContext;
    private static Handler mHandler;
    private static String[] mTitle;

    /**
     * Each constant is both the index into mTitle and the menu item id that onMenuItemClick
     * switches on, so the two must stay in step.
     */
    private static final int STANDARD_INT = 0;
    private static final int THE_BLUES_INT = 1;
    private static final int FIREBALL_INT = 2;
    private static final int GOLDEN_BROWN_INT = 3;
    private static final int MEAN_GREEN_INT = 4;
    private static final int SUNNY_DAY_INT = 5;
    private static final int BUBBLEGUM_INT = 6;
    private static final int GRAYSCALE_INT = 7;
    private static final int SOUTHBEACH_INT = 8;

    public MenuThemes(Context context, View anchor, Handler handler) {
        super(context, anchor);

        mContext = context;
        mHandler = handler;

        mTitle = new String[10];

        // populate the array with theme titles
        mTitle[STANDARD_INT] = mContext.getString(R.string.Theme_Standard);
        mTitle[THE_BLUES_INT] = mContext.getString(R.string.Theme_The_Blues);
        mTitle[FIREBALL_INT] = mContext.getString(R.string.Theme_Fireball);
        mTitle[GOLDEN_BROWN_INT] = mContext.getString(R.string.Theme_Golden_Brown);
        mTitle[MEAN_GREEN_INT] = mContext.getString(R.string.Theme_Mean_Green);
        mTitle[SUNNY_DAY_INT] = mContext.getString(R.string.Theme_Sunny_Day);
        mTitle[BUBBLEGUM_INT] = mContext.getString(R.string.Theme_Bubblegum);
        mTitle[GRAYSCALE_INT] = mContext.getString(R.string.Theme_Grayscale);
        mTitle[SOUTHBEACH_INT] = mContext.getString(R.string.Theme_South_Beach);

        // add a menu item for each theme
        getMenu().add(Menu.NONE, STANDARD_INT, Menu.NONE, mTitle[STANDARD_INT]);
        getMenu().add(Menu.NONE, THE_BLUES_INT, Menu.NONE, mTitle[THE_BLUES_INT]);
        getMenu().add(Menu.NONE, FIREBALL_INT, Menu.NONE, mTitle[FIREBALL_INT]);
        getMenu().add(Menu.NONE, GOLDEN_BROWN_INT, Menu.NONE, mTitle[GOLDEN_BROWN_INT]);
        getMenu().add(Menu.NONE, MEAN_GREEN_INT, Menu.NONE, mTitle[MEAN_GREEN_INT]);
        getMenu().add(Menu.NONE, SUNNY_DAY_INT, Menu.NONE, mTitle[SUNNY_DAY_INT]);
        getMenu().add(Menu.NONE, BUBBLEGUM_INT, Menu.NONE, mTitle[BUBBLEGUM_INT]);
        getMenu().add(Menu.NONE, GRAYSCALE_INT, Menu.NONE, mTitle[GRAYSCALE_INT]);
        getMenu().add(Menu.NONE, SOUTHBEACH_INT, Menu.NONE, mTitle[SOUTHBEACH_INT]);

        // Without this registration, clicks would never reach onMenuItemClick below.
        setOnMenuItemClickListener(this);
    }

    public void showMenu() {
        show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The value sent is the enum ordinal, not the local constant, so it follows the
        // declaration order of ColorThemes; for example, tapping the Fireball item (id 2) sends
        // ColorThemes.FIREBALL.ordinal(). An unknown id matches no case and sends nothing.
        switch (item.getItemId()) {
            case STANDARD_INT:
                sendMessage("Set Theme Color", ColorThemes.STANDARD.ordinal());
                break;
            case THE_BLUES_INT:
                sendMessage("Set Theme Color", ColorThemes.THE_BLUES.ordinal());
                break;
            case FIREBALL_INT:
                sendMessage("Set Theme Color", ColorThemes.FIREBALL.ordinal());
                break;
            case GOLDEN_BROWN_INT:
                sendMessage("Set Theme Color", ColorThemes.GOLDEN_BROWN.ordinal());
                break;
            case MEAN_GREEN_INT:
                sendMessage("Set Theme Color", ColorThemes.MEAN_GREEN.ordinal());
                break;
            case SUNNY_DAY_INT:
                sendMessage("Set Theme Color", ColorThemes.SUNNY_DAY.ordinal());
                break;
            case BUBBLEGUM_INT:
                sendMessage("Set Theme Color", ColorThemes.BUBBLEGUM.ordinal());
                break;
            case GRAYSCALE_INT:
                sendMessage("Set Theme Color", ColorThemes.GRAYSCALE.ordinal());
                break;
            case SOUTHBEACH_INT:
                sendMessage("Set Theme Color", ColorThemes.SOUTH_BEACH.ordinal());
                break;
        }

        // Returns false for every item, including handled ones, so the click is reported as not
        // consumed.
        return false;
    }

    /**
     * The receiver must read the Bundle: "status" holds the given text and "theme" the value,
     * while the Message's what field is left at its default.
     */
    private void sendMessage(String what, int value) {
        Bundle b = new Bundle();
        b.putString("status", what);
        b.putInt("theme", value);
        Message m = new Message();
        m.setData(b);
        mHandler.sendMessage(m);
    }
}
