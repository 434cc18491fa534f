package com.galtato.welnotec.parser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;

import com.galtato.welnotec.data.DbAdapter;
import com.galtato.welnotec.data.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base loader for post lists. It caches the last result in mItems, redelivers it on start and
 * refetches when content changes or nothing is cached.
 */
public abstract class PostsParserAbstract extends
		AsyncTaskLoader<ArrayList<Post>> {

	ArrayList<Post> mItems;
	Bundle arguments;
	
	static String TAG = "ParserAbstract";
	protected DbAdapter db;
			
	public PostsParserAbstract(Context context, Bundle extras) {
		super(context);
		arguments = extras;
	}

	@Override
	public ArrayList<Post> loadInBackground() {
		//it's okay for db to be opened here because this runs in the background
		db = new DbAdapter(getContext());
		// db is open only for the duration of onDoInBackground. Subclasses must not keep using it
		// afterwards.
		db.open();
		
		ArrayList<Post> postList = onDoInBackground(getContext());
		if (postList != null) {
			for (Post post : postList) {
				db.createPost(post);
			}
		}
		
		// Closed before returning, so the delivered list never depends on an open adapter.
		db.close();
		
		return postList;
	}

	/**
	 * Called to handle any additional release step once {@link #loadInBackground} is done.
	 * Default method is to do nothing.
	 * @param postList	the parsed data objects. 
	 */
	protected void onReleaseResources(ArrayList<Post> postList) {
		
	}
	
	/**
	 * Called when there is new data to deliver to the client.  The
	 * super class will take care of delivering it; the implementation
	 * here just adds a little more logic.
	 */
	@Override 
	public void deliverResult(ArrayList<Post> posts) {
		if (isReset()) {
			// An async query came in while the loader is stopped.  We
			// don't need the result.
			if (posts != null) {
				onReleaseResources(posts);
			}
		}
		mItems = posts;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(posts);
		}

		// At this point we can release the resources associated with
		// 'posts' if needed.
		if (posts != null) {
			onReleaseResources(posts);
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
		
        // A null result from a failed load keeps mItems null, so every start fetches again.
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
	@Override public void onCanceled(ArrayList<Post> posts) {
		// posts may be null when the cancelled load failed, so onReleaseResources overrides must
		// accept null.
		super.onCanceled(posts);
		
		// At this point we can release the resources associated with
		// 'posts' if needed.
		onReleaseResources(posts);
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
	 * Runs on a background thread while db is open. Return null on failure and an empty list when
	 * there are no posts.
	 */
	protected abstract ArrayList<Post> onDoInBackground(Context context);
	
	/**
	 * Parses "...Z" or "...±hh:mm" timestamps. For example, "2012-05-01T10:00:00+05:30" is
	 * rewritten to "...+0530" and parsed with the Z pattern. Failures surface as ParseException or
	 * IndexOutOfBoundsException.
	 */
	public static Date parseRFC3339Date(String datestring) throws java.text.ParseException, IndexOutOfBoundsException{
        Date d = new Date();
        if(datestring.endsWith("Z")){
          try{
               SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
               s.setTimeZone(TimeZone.getTimeZone("UTC"));
                  d = s.parse(datestring);
              }catch(java.text.ParseException pe){//try again with optional decimals
            	  // Fallback for timestamps with fractional seconds before the 'Z'.
            	  SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
                  s.setLenient(true);//lenient parsing
                  s.setTimeZone(TimeZone.getTimeZone("UTC"));
                  // Digits past the milliseconds are dropped; the S pattern would read them all as milliseconds.
                  datestring = datestring.replaceFirst("(\\.\\d{3})\\d+", "$1");
                  d = s.parse(datestring);
              }
        }else{//timezone has been specified
              // The last '-' or '+' is the offset sign, since the date's hyphens appear earlier in
              // the string.
              int zoneIndex = Math.max(datestring.lastIndexOf('-'), datestring.lastIndexOf('+'));
              String first = datestring.substring(0, zoneIndex);
              String second = datestring.substring(zoneIndex);
              // Strips the offset's colon for the Z pattern letter. A missing ':' makes indexOf
              // return -1 and the substring throw.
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
		// Removes tags, including multi-line tags, then decodes HTML entities.
		String content = html.replaceAll("<(.|\n)*?>", "");
		content = Html.fromHtml(content).toString();
		
		// Texts of 180 characters or more are cut to 180 and get "[...]". A 250-character text
		// becomes 185 characters.
		if (useLimit && content.length() >= 180) {
			content = content.substring(0, 180) +  "[...]";
		}
		
		return content;
	}
}
