/*
 * Wraps one shared analytics tracker in static methods that screens call to log page views and
 * events. Start must run first: it opens a single session, guarded by isStarted, and reads the app
 * id from manifest meta-data. trackView then prefixes every page path with that id. Stop closes
 * the session and clears the flag, so a later Start opens a new one.
 */
package com.galtato.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Analytics
{
  public static final String CATEGORY_PLUGIN_API = "cms";
  public static final String CATEGORY_INSTALL = "install";
  public static final String CATEGORY_UI = "ui";

  public static final String ACTION_TOGGLE = "toggle";
  public static final String ACTION_ERROR = "error";
  public static final String ACTION_LOAD = "load";

  /**
   * The application context handed to the tracker; it is replaced on every Start call, even while
   * a session is running.
   */
  protected static Context context = null;
  /**
   * Read once per session from meta-data. It stays 0 if Start has not run or the package lookup
   * fails.
   */
  protected static int appId;
  protected static boolean isStarted = false;

  public static void Start(Context context)
  {
    // The application's context, so that no activity is kept once it is gone
    Analytics.context = context.getApplicationContext();

    // Repeated Start calls, such as one from each screen, open only one session until Stop resets
    // the flag.
    if (!isStarted)
    {
      GoogleAnalyticsTracker.getInstance().startNewSession("UA-00000000-0", 30, Analytics.context);
      isStarted = true;
      try
      {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        appId = info.metaData.getInt("com.welnotec.data.uid");
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // use a default appId
        appId = 0;
      }
    }
  }

  public static void trackEvent(String category, String action)
  {
    GoogleAnalyticsTracker.getInstance().trackEvent(category, action, "", 0);
  }

  public static void trackEvent(String category, String action, String label)
  {
    GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, 0);
  }

  public static void trackEvent(String category, String action, String label, int value)
  {
    GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
  }

  public static void trackView(String path)
  {
    // Namespaces the path by app id: appId 42 and path "article" give "/42/article".
    GoogleAnalyticsTracker.getInstance().trackPageView("/" + appId + "/" + path);
  }

  public static void trackViewWithVar(String name, String value, String path)
  {
    // Always writes custom-variable slot 1, so each call replaces the value set by the previous
    // one.
    GoogleAnalyticsTracker.getInstance().setCustomVar(1, name, value);
    trackView(path);
  }

  public static void Dispatch()
  {
    GoogleAnalyticsTracker.getInstance().dispatch();
  }

  public static void Stop()
  {
    GoogleAnalyticsTracker.getInstance().stopSession();
    isStarted = false;
  }
}
