package com.galtato;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotec.app3642.R;

/** XML Layout widget for OpenX ads returned as HTML content */
public class OpenXWebViewWidget extends WebView {

    /** Log prefix */
    private static final String LOG_PREFIX = "OpenXWebViewWidget";

    /** The zone identifier */
    private String zoneId;
    /** The server address prefix */
    private String serverPrefix;

    /** The thread that updates the ad */
    private Thread updaterThread;

    private final MyUpdater UPDATER = new MyUpdater();

    /** Constructor */
    public OpenXWebViewWidget(Context context) {
        super(context);
    }

    /** Constructor */
    public OpenXWebViewWidget(Context context, AttributeSet attributes) {
        super(context, attributes);

        init(attributes);
    }

    /** Initialise the ad based on the zone and server set in XML */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OpenXWidget);
        setServer(a.getString(R.styleable.OpenXWidget_server));
        setZoneId(Integer.parseInt(a.getString(R.styleable.OpenXWidget_zoneid)));
        a.recycle();
    }

    /** Do the main setup of the ad making the views clickable and setting the server */
    public void setupAd() {
        final Context context = getContext();

        setScrollbarFadingEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disable user touch screen scroll
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // Before API 17 a page's script can reach every public method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.addJavascriptInterface(new JavaScriptInterface(getContext()), "Android");
        }
        this.getSettings().setJavaScriptEnabled(true);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Open every link from the ad outside the web view
                Intent adRequest = new Intent(Intent.ACTION_VIEW);
                adRequest.setData(Uri.parse(url));
                context.startActivity(adRequest);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Pages not served by the ad server are opened externally
                // and the ad is reloaded in this view.
                if (!url.startsWith("http://ads.example")) {
                    Intent adRequest = new Intent(Intent.ACTION_VIEW);
                    adRequest.setData(Uri.parse(url));
                    context.startActivity(adRequest);

                    stopLoading();

                    reStartAdUpdate();
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Show the web view now that we know if it loaded
                setVisibility(View.VISIBLE);
                requestLayout();

                Log.d("WebView", "wxh:" + view.getWidth() + "x" + view.getHeight() + " | "
                        + view.getContentHeight());

                // For HTML Adserver Tags
                final String jsQuery = "javascript:setTimeout(function(){window.Android.resizeView(document.getElementById('ad').offsetHeight)},300)";
                view.loadUrl(jsQuery);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Hide the web view if there was a problem loading it.
                setVisibility(View.GONE);
            }
        });
        startAdUpdate();
    }

    /** Lets the ad page report its height so the view can be resized */
    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context context) {
            mContext = context;
        }

        /** Resize the view to the given content height */
        @JavascriptInterface
        public void resizeView(String contentHeight) {

            final int height = Integer.parseInt(contentHeight);

            if (height > 0) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = OpenXWebViewWidget.this.getLayoutParams();

                        int dipHeight = (int) (height
                                * OpenXWebViewWidget.this.getContext().getResources()
                                        .getDisplayMetrics().density + 0.5f);

                        params.height = dipHeight;
                        OpenXWebViewWidget.this.setLayoutParams(params);

                    }
                });

            }
        }
    }

    /** Convenience method to tidy up any running threads and web view content */
    public void destroyAd() {
        // hide the ad so the user does not click on it
        setVisibility(View.GONE);
        stopLoading();

        if (updaterThread != null) {
            updaterThread.interrupt();
            updaterThread = null;
        }
    }

    /** Get the zone identifier this ad is fetched from */
    public String getZoneId() {
        return zoneId;
    }

    /** Set the zone identifier */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
        startAdUpdate();
    }

    /** Set the zone identifier */
    public void setZoneId(int zoneId) {
        setZoneId(Integer.toString(zoneId));
    }

    /** Set the server name to source the ad content from */
    public void setServer(String serverName) {

        StringBuilder baseURLBuilder = new StringBuilder(serverName.length() + 8);
        baseURLBuilder.append("http://");
        baseURLBuilder.append(serverName);
        baseURLBuilder.append('/');

        serverPrefix = baseURLBuilder.toString();
    }

    public void reStartAdUpdate() {
        if (updaterThread != null) {
            updaterThread.interrupt();
            updaterThread = null;
        }
        startAdUpdate();
    }

    /** Start the ad update thread */
    public synchronized void startAdUpdate() {

        // Do nothing if already running or zoneId not set
        if (zoneId == null || (updaterThread != null && updaterThread.isAlive())) {
            return;
        }

        try {
            updaterThread = new Thread(UPDATER);
            updaterThread.start();
        } catch (Exception ex) {
            Log.e(LOG_PREFIX, "Exception starting ad update", ex);
        }
    }

    /** The thread that builds the ad page URL for the UI thread to load */
    private class MyUpdater implements Runnable {
        @Override
        public void run() {
            // Get some unique id to tag the ad with
            String newCallbackId = Long.toString(System.currentTimeMillis(), 16);
            if (newCallbackId.length() > 6) {
                newCallbackId.substring(newCallbackId.length() - 6);
            }

            StringBuilder adURLBuilder = new StringBuilder(128);
            adURLBuilder.append(serverPrefix);

            try {
                ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(
                        getContext().getPackageName(), PackageManager.GET_META_DATA);

                int appId = ai.metaData.getInt("com.welnotec.data.uid");

                adURLBuilder.append("?appid=" + appId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final String adURLString = adURLBuilder.toString();

            // The web view may only be used on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OpenXWebViewWidget.this.loadUrl(adURLString);
                }
            });
        }
    };
}
