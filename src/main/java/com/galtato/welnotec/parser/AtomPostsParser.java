/*
 * Downloads an Atom feed from the URL stored in the app's manifest meta-data and turns each entry
 * element into a Post. onDoInBackground runs on the loader's background thread. It fetches the
 * whole body as one string and hands it to AtomHandler, whose startDocument, startElement,
 * characters and endElement callbacks build the list that getMessages returns. The base class's
 * loadInBackground then stores each returned post with createPost. Any failure while fetching or
 * parsing is printed, and the method returns null.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.galtato.welnotec.data.Post;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AtomPostsParser extends PostsParserAbstract {	
	static String TAG = "RSSFeedParser";
	
	protected Post post;
	
	public AtomPostsParser(Context context, Bundle extras) {
		super(context, extras);
	}
	
	@Override
	protected ArrayList<Post> onDoInBackground(Context context) {
		ArrayList<Post> posts = null;
		try {
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // The whole meta-data value is used as the request URL.
	        String serviceURL = ai.metaData.getString("com.welnotec.data.service.id");
	        Log.d(TAG, serviceURL);
	        
			 DefaultHttpClient client = new DefaultHttpClient();  
			 HttpGet get = new HttpGet(serviceURL);  
			 HttpResponse responseGet = client.execute(get);  
			 HttpEntity resEntityGet = responseGet.getEntity();  
			 
			 String response = EntityUtils.toString(resEntityGet);
			 AtomHandler saxHandler = new AtomHandler();
			 Xml.parse(response, saxHandler);
			 posts = saxHandler.getMessages(); 
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		// posts keeps its null start value if any step above throws, so callers get null rather
		// than a partial list.
		return posts;
	}
	
	public class AtomHandler extends DefaultHandler {

		static final String PUB_DATE = "published";
		static final String LINK = "link";
		static final String TITLE = "title";
		static final String CONTENT = "content";
		static final String ENTRY = "entry";
		static final String SUMMARY = "summary";
		
		/**
		 * Created in startDocument; each finished entry is appended in endElement.
		 */
		private ArrayList<Post> posts;
		
		/**
		 * The entry being filled; it stays null until the first entry starts, so feed-level title
		 * or link elements before it are ignored.
		 */
		private Post currentPost;

		/**
		 * Holds the character data seen since the last end tag. endElement clears it after every
		 * element, so values carry the whitespace between tags and are trimmed before use.
		 */
		private StringBuilder builder;

		public ArrayList<Post> getMessages() {
			return this.posts;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one text node over several characters calls, so text is appended
			// rather than assigned.
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			if (currentPost != null) {
				if (localName.equalsIgnoreCase(TITLE)) {
					currentPost.setTitle(builder.toString().trim());
				} else if (localName.equalsIgnoreCase(CONTENT)) {
					currentPost.setContent(builder.toString().trim());
				} else if (localName.equalsIgnoreCase(SUMMARY)) {
					// The summary becomes the excerpt with markup removed and no 180-character
					// cut, because useLimit is false.
					currentPost.setExcerpt(stripHTML(builder.toString().trim(), false));
				} else if (localName.equalsIgnoreCase(PUB_DATE)) {
					try{
						// The published time in milliseconds doubles as the post's UID; for
						// example, 1970-01-01T00:00:01Z gives 1000. A parse error is printed, and
						// the post is kept without a UID or date.
						Date date = parseRFC3339Date(builder.toString().trim());
						currentPost.setUID(date.getTime());
						currentPost.setDate(date);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (localName.equalsIgnoreCase(ENTRY)) {
					// The post is added only when its entry closes, after its child fields have
					// been set.
					posts.add(currentPost);
				} 
			}
			
			// Cleared after every end tag, including tags outside an entry.
			builder.setLength(0);
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// A fresh list and buffer for each document, so a reused handler starts empty.
			posts = new ArrayList<Post>();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (localName.equalsIgnoreCase(ENTRY)) {
					currentPost = new Post();
			} else if (currentPost != null && localName.equalsIgnoreCase(LINK)
					&& (attributes.getValue("rel") == null || attributes.getValue("rel").equals("alternate"))) {
					// Atom gives the post's link (rel absent or "alternate") in the href attribute.
					currentPost.setSourceURL(attributes.getValue("href"));
			}
		}
		
	}
}
