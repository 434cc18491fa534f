package com.galtato.welnotec.parser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;

import com.galtato.welnotec.data.DbAdapter;
import com.galtato.welnotec.data.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Loader that keeps the last tag list in mItems and leaves the fetch to onDoInBackground in each
 * subclass.
 */
public abstract class TagsParserAbstract extends AsyncTaskLoader<ArrayList<Tag>> {

	static String TAG = "TagsParserAbstract";
	ArrayList<Tag> mItems;
    Bundle arguments;
	protected DbAdapter db;

    /**
     * Constructor of <code>TagsParserAbstract</code>.
     *
     * @param context The current context.
     * @param args The arguments supplied with the loader.
     */
    public TagsParserAbstract(Context context, Bundle args) {

        super(context);
	    this.arguments = args;
    }
	@Override
	public ArrayList<Tag> loadInBackground() {
		// Runs on the loader's worker thread, not the UI thread.
		return onDoInBackground(getContext());
	}
	/**
	 * Handle a request to deliver the data for the loader.
	 */
	@Override
	public void deliverResult(ArrayList<Tag> items) {
		if (isReset()) {
			if (items != null) {
				onReleaseResources(items);
			}
		}
		mItems = items;
		// The result is passed on only while started; otherwise it waits in mItems for
		// onStartLoading.
		if (isStarted()) {
			super.deliverResult(items);
		}
		if (items != null) {
			onReleaseResources(items);
		}
	}
	@Override
	protected void onStartLoading() {
		// The cached list is delivered immediately when the loader starts again.
		if (mItems != null) {
			deliverResult(mItems);
		}
		// A fetch runs only if content changed or no list is cached.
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
	public void onCanceled(ArrayList<Tag> items) {
		super.onCanceled(items);

		onReleaseResources(items);
	}
	@Override
	protected void onReset() {
		super.onReset();
		// The current load is cancelled before the cache is cleared, so a later start reloads.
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
	protected void onReleaseResources(ArrayList<Tag> items) {
	}

	/**
	 * Action to be performed in the background, i.e. class specific.
	 */
	protected abstract ArrayList<Tag> onDoInBackground(Context context);
	
	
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

		// "Z" is matched as text, and the time is taken in UTC. Fractional
		// seconds such as ".123456Z" fail the first pattern and use the lenient one.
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

			// The offset must follow the last '-' or '+': "2012-05-01T10:20:30-05:00" becomes
			// "...:30-0500" so pattern letter Z can read it.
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
	 * Strips tags and decodes entities. With truncate set, text of 180 chars or more keeps 180 and
	 * gains "[...]", for 185 in total. truncate must be non-null.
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
