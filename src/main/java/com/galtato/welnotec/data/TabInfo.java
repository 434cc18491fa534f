package com.galtato.welnotec.data;

import android.os.Bundle;

/**
 * One tab of TabsFragment: its title, the fragment class it shows and that fragment's arguments.
 */
public class TabInfo {
    public String tag;
    public Class<?> clss;
    public Bundle args;

    public TabInfo(String tag, Class<?> clss, Bundle args) {
        this.tag = tag;
        this.clss = clss;
        this.args = args;
    }
}
