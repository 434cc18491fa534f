/*
 * Posts each crash's message and stack trace as a form to the error-report address read from the
 * manifest metadata, then passes the crash on to whatever handler was the default when this one
 * was built. The post runs on its own thread, and the crashing thread waits for it at most five
 * seconds before handing on.
 */
package com.galtato.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's default uncaught-exception handler. It reports each exception to the app's server
 * (com.welnotec.data.api) and hands uncaught ones on to the handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
  private final Context context;
  private final Thread.UncaughtExceptionHandler previous;

  public ExceptionHandler(Context context)
  {
    // Keeps the application context rather than the activity that was passed in.
    this.context = context.getApplicationContext();
    // Captured at construction, so the object must be created before it is installed;
    // WelnoTecActivity does so, and installs it only when no ExceptionHandler is the default yet.
    this.previous = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable e)
  {
    try
    {
      // An interrupt or a timeout just moves on, so a hung report cannot stop the crash from
      // reaching the previous handler.
      reportException(e).join(5000);
    }
    catch (InterruptedException ignored)
    {
    }
    if (previous != null)
    {
      previous.uncaughtException(thread, e);
    }
  }

  /**
   * Sends the exception's stack trace to the server's error report on a thread of its own.
   */
  public Thread reportException(final Throwable e)
  {
    Thread sender = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          StringWriter trace = new StringWriter();
          e.printStackTrace(new PrintWriter(trace));

          List<NameValuePair> form = new ArrayList<NameValuePair>();
          // Bundle.getInt gives 0 when the key is missing, and the "" + prefix on the next line
          // turns a null message into the text "null".
          form.add(new BasicNameValuePair("appid", "" + ai.metaData.getInt("com.welnotec.data.uid")));
          form.add(new BasicNameValuePair("message", "" + e.getMessage()));
          form.add(new BasicNameValuePair("trace", trace.toString()));

          HttpPost post = new HttpPost(ai.metaData.getString("com.welnotec.data.api") + "/errorreport/");
          post.setEntity(new UrlEncodedFormEntity(form));
          new DefaultHttpClient().execute(post).getEntity().consumeContent();
        }
        catch (Exception failure)
        {
          Log.e("ExceptionHandler", "Could not report exception", failure);
        }
      }
    });
    sender.start();
    return sender;
  }
}
