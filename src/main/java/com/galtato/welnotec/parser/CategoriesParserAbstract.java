package com.galtato.welnotec.parser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;

import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.DbAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base loader for category lists. Subclasses fetch in onDoInBackground. This class caches the last
 * result in mItems and hands it back on restart.
 */
public abstract class CategoriesParserAbstract extends
		AsyncTaskLoader<ArrayList<Category>> {

	ArrayList<Category> mItems;
	Bundle arguments;
	
	static String TAG = "CategoriesParserAbstract";
	protected DbAdapter db;
			
	public CategoriesParserAbstract(Context context, Bundle extras) {
		super(context);
		arguments = extras;
	}

	@Override
	public ArrayList<Category> loadInBackground() {
		// No database is opened here, so db stays unset unless a subclass sets it.
		return onDoInBackground(getContext());
	}

	/**
	 * Called to handle any additional release step once {@link #loadInBackground} is done.
	 * Default method is to do nothing.
	 * @param categoryList	the parsed data objects. 
	 */
	protected void onReleaseResources(ArrayList<Category> categoryList) {
		
	}
	
	/**
	 * Called when there is new data to deliver to the client.  The
	 * super class will take care of delivering it; the implementation
	 * here just adds a little more logic.
	 */
	@Override 
	public void deliverResult(ArrayList<Category> categories) {
		if (isReset()) {
			// An async query came in while the loader is stopped.  We
			// don't need the result.
			if (categories != null) {
				onReleaseResources(categories);
			}
		}
		mItems = categories;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(categories);
		}

		// At this point we can release the resources associated with
		// 'categories' if needed.
		if (categories != null) {
			onReleaseResources(categories);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override protected void onStartLoading() {
		if (mItems != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mItems);
		}
		
        // A failed load leaves mItems null, so every start triggers a new fetch until one
        // succeeds.
        if (takeContentChanged() || mItems == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }	          
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override public void onCanceled(ArrayList<Category> categories) {
		// categories may be null because a failed load returns null, so overrides of
		// onReleaseResources must accept null.
		super.onCanceled(categories);
		
		// At this point we can release the resources associated with
		// 'categories' if needed.
		onReleaseResources(categories);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override 
	protected void onReset() {
		super.onReset();
		
		// Ensure the loader is stopped
		onStopLoading();
		
		// At this point we can release the resources associated with
		// the current items if needed.
		if (mItems != null) {
			onReleaseResources(mItems);
			mItems = null;
		}
		
	}
	
	/**
	 * Runs on a background thread. Return null to signal failure.
	 */
	protected abstract ArrayList<Category> onDoInBackground(Context context);
	
	/**
	 * Accepts a trailing 'Z' or a numeric offset. For example, "2012-05-01T10:00:00+02:00" becomes
	 * "...+0200" and is parsed with the Z pattern. The current time is returned only if no branch
	 * assigns d.
	 */
	public static Date parseRFC3339Date(String datestring) throws java.text.ParseException, IndexOutOfBoundsException{
        Date d = new Date();
        if(datestring.endsWith("Z")){
          try{
               SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
               s.setTimeZone(TimeZone.getTimeZone("UTC"));
                  d = s.parse(datestring);
              }catch(java.text.ParseException pe){//try again with optional decimals
            	  // Second attempt for timestamps with fractional seconds.
            	  SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
                  s.setLenient(true);//lenient parsing
                  s.setTimeZone(TimeZone.getTimeZone("UTC"));
                  // Digits past the milliseconds are dropped; the S pattern would read them all as milliseconds.
                  datestring = datestring.replaceFirst("(\\.\\d{3})\\d+", "$1");
                  d = s.parse(datestring);
              }
        }else{//timezone has been specified
              // The date's own hyphens come before the offset, so the last '-' or '+' is taken as
              // the offset sign.
              int zoneIndex = Math.max(datestring.lastIndexOf('-'), datestring.lastIndexOf('+'));
              String first = datestring.substring(0, zoneIndex);
              String second = datestring.substring(zoneIndex);
              // Removes the colon, so "+02:00" becomes "+0200", the form the Z pattern letter
              // accepts. Throws IndexOutOfBoundsException if no ':' follows the sign.
              second = second.substring(0, second.indexOf(':')) + second.substring(second.indexOf(':') + 1);
              datestring = first+second;
              SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
              try{
                  d = s.parse(datestring);
              }catch(java.text.ParseException pe){//try again with optional decimals
            	  s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
                  s.setLenient(true);//lenient parsing
                  // Digits past the milliseconds are dropped; the S pattern would read them all as milliseconds.
                  datestring = datestring.replaceFirst("(\\.\\d{3})\\d+", "$1");
                  d = s.parse(datestring);
              }
        }
        return d;
    }
	
	/**
	 * useLimit is unboxed, so it must not be null.
	 */
	protected String stripHTML(String html, Boolean useLimit)
	{
		// Removes tags, including tags that span lines, then decodes entities through
		// Html.fromHtml.
		String content = html.replaceAll("<(.|\n)*?>", "");
		content = Html.fromHtml(content).toString();
		
		// Text of exactly 180 characters also gets "[...]". A 200-character text becomes 185
		// characters.
		if (useLimit && content.length() >= 180) {
			content = content.substring(0, 180) +  "[...]";
		}
		
		return content;
	}
}
