package com.galtato;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welnotec.app3642.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** XML Layout widget for OpenX image ads served from a specified server */
public class OpenXImageWidget extends ImageView {
    
    /** Log prefix */
    private static final String LOG_PREFIX = "OpenXWidget";
    /** Ad click callback script */
    private static final String CALLBACK_SCRIPT = "ck.php?";
    /** Ad fetch script */
    private static final String AD_FETCH_SCRIPT = "avw.php?";

    /** The zone identifier */
    private String zoneId;
    /** The server address */
    private String serverPrefix;
    
    /**
     * Last parameters used for this ad. If the ad is clicked then we must
     * make a request to the ad server for the link.
     */
    private String openXParameters;

    /** The thread that updates the ad */
    private Thread updaterThread;

    private final MyUpdater UPDATER = new MyUpdater();

    private Handler handler = new Handler();

    /** Constructor */
    public OpenXImageWidget(Context context) {
        super(context);
        setupAd(context);
    }

    /** Constructor */
    public OpenXImageWidget(Context context, AttributeSet attributes) {
        super(context, attributes);

        init(attributes);
        setupAd(context);
    }

    /** Initialise the ad based on the zone and server set in XML */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OpenXWidget);
        setServer(a.getString(R.styleable.OpenXWidget_server));
        setZoneId(Integer.parseInt(a.getString(R.styleable.OpenXWidget_zoneid)));
        a.recycle();
    }
    
    /** Do the main setup of the ad making the views clickable and setting the server */
    public void setupAd(final Context context) {

        // Open the ad's click-through link when the ad is clicked
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (openXParameters != null) {
                    StringBuilder callbackURL = new StringBuilder(128);
                    callbackURL.append(serverPrefix);
                    callbackURL.append(CALLBACK_SCRIPT);
                    callbackURL.append(openXParameters);
                    
                    // Hand the callback URL to whichever app views it
                    Intent adRequest = new Intent(Intent.ACTION_VIEW);
                    adRequest.setData(Uri.parse(callbackURL.toString()));
                    context.startActivity(adRequest);
                }
            }
        });
        startAdUpdate();
    }

    /** Get the zone id that this ad is generated from */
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

    /** The thread that will fetch the ad image */
    private class MyUpdater implements Runnable {
        public void run() {
            // Get some unique id to tag the ad with
            String newCallbackId = Long.toString(System.currentTimeMillis(), 16);
            if (newCallbackId.length() > 6) {
                newCallbackId = newCallbackId.substring(newCallbackId.length() - 6);
            }
            
            StringBuilder callbackParametersBuilder = new StringBuilder(128);
            callbackParametersBuilder.append("zoneid=");
            callbackParametersBuilder.append(zoneId);
            callbackParametersBuilder.append("&cb=");
            callbackParametersBuilder.append(newCallbackId);
            callbackParametersBuilder.append("&n=ad");
            callbackParametersBuilder.append(newCallbackId);
            String newOpenXParameters = callbackParametersBuilder.toString();

            StringBuilder adURLBuilder = new StringBuilder(128);
            adURLBuilder.append(serverPrefix);
            adURLBuilder.append(AD_FETCH_SCRIPT);
            adURLBuilder.append(newOpenXParameters);
            String adURLString = adURLBuilder.toString();
            
            try {
                URL adURL = new URL(adURLString);
                URLConnection conn = adURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                
                // Stream the ad image directly to the decoder
                InputStream is = conn.getInputStream();
                
                try {
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    
                    // Display the ad image
                    handler.post(new MyAdDisplayer(newOpenXParameters, bm));
                } finally {
                    is.close();
                }
            } catch (Exception ex) {
                Log.e(LOG_PREFIX, "Problem fetching ad image from " + adURLString, ex);
            } 
        }
    };
    
    /** Class to display the new ad image on the UI thread */
    private class MyAdDisplayer implements Runnable {
        private final transient String newOpenXParameters;
        private final transient Bitmap adImage;
        
        public MyAdDisplayer(String newOpenXParameters, Bitmap adImage) {
            this.newOpenXParameters = newOpenXParameters;
            this.adImage = adImage;
        }
        
        public void run() {
            // Change the ad image and the OpenX parameters for any click
            setImageBitmap(adImage);
            openXParameters = newOpenXParameters;
        }
    }
}
