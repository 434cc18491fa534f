package com.galtato.welnotec.parser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;

import com.galtato.welnotec.data.Comment;
import com.galtato.welnotec.data.DbAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base loader for comment lists. It holds the same caching and redelivery logic as the posts
 * loader, and subclasses supply onDoInBackground.
 */
public abstract class CommentsParserAbstract extends
		AsyncTaskLoader<ArrayList<Comment>> {

	ArrayList<Comment> mItems;
	Bundle arguments;
	
	static String TAG = "ParserAbstract";
	protected DbAdapter db;
			
	public CommentsParserAbstract(Context context, Bundle extras) {
		super(context);
		arguments = extras;
	}

	@Override
	public ArrayList<Comment> loadInBackground() {
		//it's okay for db to be opened here because this runs in the background
		db = new DbAdapter(getContext());
		// db is open only while onDoInBackground runs. Subclasses must not use it after returning.
		db.open();
		
		ArrayList<Comment> commentList = onDoInBackground(getContext());
		if (commentList != null) {
			for (Comment comment : commentList) {
			}
		}
		
		// The adapter is closed on this background thread before the result is delivered.
		db.close();
		
		return commentList;
	}

	/**
	 * Called to handle any additional release step once {@link #loadInBackground} is done.
	 * Default method is to do nothing.
	 * @param commentList	the parsed data objects. 
	 */
	protected void onReleaseResources(ArrayList<Comment> commentList) {
		
	}
	
	/**
	 * Called when there is new data to deliver to the client.  The
	 * super class will take care of delivering it; the implementation
	 * here just adds a little more logic.
	 */
	@Override 
	public void deliverResult(ArrayList<Comment> comments) {
		if (isReset()) {
			// An async query came in while the loader is stopped.  We
			// don't need the result.
			if (comments != null) {
				onReleaseResources(comments);
			}
		}
		mItems = comments;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(comments);
		}

		// At this point we can release the resources associated with
		// 'comments' if needed.
		if (comments != null) {
			onReleaseResources(comments);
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
		
        // While the last load failed, mItems stays null, so each start fetches again.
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
	@Override public void onCanceled(ArrayList<Comment> comments) {
		// comments may be null after a failed load, so overrides of onReleaseResources must handle
		// null.
		super.onCanceled(comments);
		
		// At this point we can release the resources associated with
		// 'comments' if needed.
		onReleaseResources(comments);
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
	 * Called on a background thread with the open db. Return null on failure.
	 */
	protected abstract ArrayList<Comment> onDoInBackground(Context context);
	
	/**
	 * Handles both "...Z" and "...±hh:mm". For example, "2012-05-01T10:00:00-07:00" is rewritten
	 * to "...-0700" before parsing. Both ParseException and IndexOutOfBoundsException reach the
	 * caller.
	 */
	public static Date parseRFC3339Date(String datestring) throws java.text.ParseException, IndexOutOfBoundsException{
        Date d = new Date();
        if(datestring.endsWith("Z")){
          try{
               SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
               s.setTimeZone(TimeZone.getTimeZone("UTC"));
                  d = s.parse(datestring);
              }catch(java.text.ParseException pe){//try again with optional decimals
            	  // Retry for timestamps that carry fractional seconds before the 'Z'.
            	  SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
                  s.setLenient(true);//lenient parsing
                  s.setTimeZone(TimeZone.getTimeZone("UTC"));
                  // Digits past the milliseconds are dropped; the S pattern would read them all as milliseconds.
                  datestring = datestring.replaceFirst("(\\.\\d{3})\\d+", "$1");
                  d = s.parse(datestring);
              }
        }else{//timezone has been specified
              // The hyphens in the date part come earlier, so the last sign found belongs to the
              // offset.
              int zoneIndex = Math.max(datestring.lastIndexOf('-'), datestring.lastIndexOf('+'));
              String first = datestring.substring(0, zoneIndex);
              String second = datestring.substring(zoneIndex);
              // Drops the colon from the offset so the Z pattern letter can read it. Without a ':'
              // after the sign, this throws IndexOutOfBoundsException.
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
	 * useLimit is auto-unboxed, so passing null throws.
	 */
	protected String stripHTML(String html, Boolean useLimit)
	{
		// The non-greedy match removes each tag on its own, even across newlines. Entities are
		// decoded on the next line.
		String content = html.replaceAll("<(.|\n)*?>", "");
		content = Html.fromHtml(content).toString();
		
		// Limit is 180 characters. For example, a 181-character text becomes 180 characters plus
		// "[...]".
		if (useLimit && content.length() >= 180) {
			content = content.substring(0, 180) +  "[...]";
		}
		
		return content;
	}
}
