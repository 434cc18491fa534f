package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics for Android tracker, an outside analytics service that can't
 * be had here. It sends nothing: it keeps what was tracked in memory, where it can be read.
 */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    /** Every page view, event and custom variable tracked, in order, as text. */
    public final List<String> tracked = new ArrayList<String>();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public synchronized void stopSession() {
        accountId = null;
    }

    public synchronized void trackPageView(String page) {
        record("pageview " + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        record("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized boolean setCustomVar(int index, String name, String value) {
        record("var " + index + " " + name + "=" + value);
        return true;
    }

    public synchronized boolean dispatch() {
        return accountId != null;
    }

    private void record(String hit) {
        if (accountId != null) {
            tracked.add(hit);
        }
    }
}
