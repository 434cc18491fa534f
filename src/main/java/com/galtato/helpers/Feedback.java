/*
 * Shows centered toasts for messages, timings and exceptions through the shared static ctx, which
 * must be assigned first; while it is null, each method returns without showing anything.
 * beginTimer and endTimer share devTimer to time a span. The other toast and exception methods
 * post their work to the main looper, so they can be called from any thread.
 */
package com.galtato.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class Feedback {
	/**
	 * Start time in milliseconds from the last beginTimer call; endTimer reads it.
	 */
	static long devTimer;
	
	public static Context ctx=null;


	public static int beginTimer (String msg) {
		// Stamped before the null checks, so timing still works when no toast can be shown.
		devTimer = System.currentTimeMillis();

		if(ctx == null) return 1;
		if(msg == null) return 1;

		// Unlike the methods below, this toast is built on the calling thread rather than posted,
		// so the caller needs a thread with a Looper.
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		return 1;
	}

	public static int endTimer (int profiler_number, String msg) {
		long time = (System.currentTimeMillis() - devTimer);

		if(ctx == null) return 1;
		if(msg == null) return 1;

		// A begin at 1000 ms and an end at 1250 ms turn "Load" into "Load(250 ms)".
		msg = msg + "(" + time + " ms)";

		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		return 1;
	}

	public static void toast(final String message){
		if(ctx == null) return;
		if(message == null) return;

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

	}

	public static void toastLong(final String message){
		if(ctx == null) return;
		if(message == null) return;


        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

	public static void silentException(final Exception e){

		e.printStackTrace();
		if(ctx == null) return;
		if(e == null) return;

        // Posted to the main looper because a Toast needs a thread with a Looper; the runnable
        // captures the final exception.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx, e.getMessage() + "See device logs for more info.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

	public static void reportException(final Exception e)
	{

		if(ctx != null && e != null)
		{
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(ctx, e.getMessage() + "See server logs for more info." , Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}


		// Passes the exception on to the process-wide default handler, which this cast requires to
		// be an ExceptionHandler. This runs whether or not a toast was posted.
		ExceptionHandler errors = (ExceptionHandler)Thread.getDefaultUncaughtExceptionHandler();
		errors.reportException(e);

    }
}
