package com.galtato.welnotec.parser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;

import com.galtato.welnotec.data.DbAdapter;
import com.galtato.welnotec.data.TabInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Loader that caches its last result in mItems and hands the actual fetch to onDoInBackground in
 * each subclass.
 */
public abstract class TabsParserAbstract extends AsyncTaskLoader<ArrayList<TabInfo>> {

	static String TAG = "TabInfoParserAbstract";
	ArrayList<TabInfo> mItems;
    Bundle arguments;
	protected DbAdapter db;

    /**
     * Constructor of <code>TabsParserAbstract</code>.
     *
     * @param context The current context.
     * @param args The arguments supplied with the loader.
     */
    public TabsParserAbstract(Context context, Bundle args) {

        super(context);
	    this.arguments = args;
    }
	@Override
	public ArrayList<TabInfo> loadInBackground() {
		// Called on the loader's worker thread, so subclasses must not touch the UI here.
		return onDoInBackground(getContext());
	}
	/**
	 * Handle a request to deliver the data for the loader.
	 */
	@Override
	public void deliverResult(ArrayList<TabInfo> items) {
		if (isReset()) {
			if (items != null) {
				onReleaseResources(items);
			}
		}
		mItems = items;
		// The result reaches the listener only while started; otherwise it stays in mItems until
		// onStartLoading delivers it.
		if (isStarted()) {
			super.deliverResult(items);
		}
		if (items != null) {
			onReleaseResources(items);
		}
	}
	@Override
	protected void onStartLoading() {
		// A cached result is handed back at once on restart, so the UI has data before any reload
		// finishes.
		if (mItems != null) {
			deliverResult(mItems);
		}
		// A reload runs only when content changed or nothing is cached yet.
		if (takeContentChanged() || mItems == null) {
			forceLoad();
		}
	}
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	@Override
	public void onCanceled(ArrayList<TabInfo> items) {
		super.onCanceled(items);

		onReleaseResources(items);
	}
	@Override
	protected void onReset() {
		super.onReset();
		// The running load is cancelled before the cache is dropped, so the next start fetches
		// again.
		onStopLoading();

		if (mItems != null) {
			onReleaseResources(mItems);
			mItems = null;
		}
	}
	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(ArrayList<TabInfo> items) {
	}

	/**
	 * Action to be performed in the background, i.e. class specific.
	 */
	protected abstract ArrayList<TabInfo> onDoInBackground(Context context);
	
	
	/**
	 * Helper function to parse RFC3339 dates.
	 * 
	 * 
	 * @param datestring
	 *            A string in RFC3339 format.
	 * @return A date.
	 * @throws ParseException
	 *             if string cannot be parsed.
	 * @throws IndexOutOfBoundsException
	 */
	public static Date parseRFC3339Date(String datestring) throws ParseException, IndexOutOfBoundsException {
		Date d = new Date();

		// A trailing Z is matched as literal text, and the time is read in UTC.
		// "2012-05-01T10:20:30Z" fits the first pattern; with fractional seconds, "...:30.123456Z"
		// falls through to the lenient pattern.
		if (datestring.endsWith("Z")) {
			try {
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + "'Z'"); // spec
																							// for
																							// RFC3339
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				d = s.parse(datestring);
			} catch (ParseException pe) {// try again with optional
													// decimals
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
				s.setLenient(true);
				s.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Digits past the milliseconds are dropped; the S pattern would read them all as milliseconds.
				datestring = datestring.replaceFirst("(\\.\\d{3})\\d+", "$1");
				d = s.parse(datestring);
			}
		} else {

			// Expects the offset after the last '-' or '+', as in "2012-05-01T10:20:30-05:00". The colon
			// is dropped to give "-0500", the form pattern letter Z accepts.
			int zoneIndex = Math.max(datestring.lastIndexOf('-'), datestring.lastIndexOf('+'));
			String firstpart = datestring.substring(0, zoneIndex);
			String secondpart = datestring.substring(zoneIndex);
			secondpart = secondpart.substring(0, secondpart.indexOf(':')) + secondpart.substring(secondpart.indexOf(':') + 1); // this
																																// removes
																																// the
																																// colon
			String s = firstpart + secondpart;
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + "Z");

			try {
				d = formatter.parse(s);
			} catch (ParseException pe) {// try again with optional
													// decimals
				formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS" + "Z");
				formatter.setLenient(true);
				// Digits past the milliseconds are dropped; the S pattern would read them all as milliseconds.
				s = s.replaceFirst("(\\.\\d{3})\\d+", "$1");
				d = formatter.parse(s);
			}
		}
		return d;
	}
	/**
	 * Removes tags, decodes entities, and if truncate is set cuts to 180 chars plus "[...]". A
	 * 200-char text becomes 185 chars, and exactly 180 also gets the suffix. truncate must not be
	 * null, since it is unboxed.
	 */
	protected String stripHTML( String source , Boolean truncate){
		int maximumLength = 180;
		// some smallish bits cleanup	
		String text = source.replaceAll( "<(.|\n)*?>", "" );
		text = Html.fromHtml(text).toString(); // convert html entities to UTF-8
		if (truncate && text.length() >= maximumLength ) { // make sure the excerpt isn't too long.
			text = text.substring(0, maximumLength) +"[...]";
		}
		return text;
	}
}
