/*
 * Downloads an RSS feed whose URL comes from the app's manifest meta-data, parses it with a SAX
 * handler and returns its items as Posts. onDoInBackground reads the whole response into a string
 * and hands it to Xml.parse with an RSSHandler. The handler opens a Post at each item start,
 * collects text, assigns that text to the open post by element name, and appends the post when its
 * item closes. Any failure while fetching or parsing is printed, and the result is null.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loader that downloads the RSS 2.0 feed at the URL stored in the manifest metadata and turns each
 * item into a Post with a SAX handler.
 */
public class RSSPostsParser extends PostsParserAbstract {
	static String TAG = "RSSFeedParser";

	public RSSPostsParser(Context context, Bundle extras) {
		super(context, extras);
	}

	@Override
	protected ArrayList<Post> onDoInBackground(Context context) {
		// Stays null if anything in the try throws, such as missing meta-data or malformed XML.
		ArrayList<Post> posts = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String serviceURL = ai.metaData.getString("com.welnotec.data.service.id");
			Log.d(TAG, serviceURL);

			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(serviceURL);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();

			// The whole body is held in memory before parsing begins.
			String response = EntityUtils.toString(resEntityGet);
			RSSHandler saxHandler = new RSSHandler();
			Xml.parse(response, saxHandler);
			posts = saxHandler.getMessages();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return posts;
	}

	/**
	 * Collects element text into builder and assigns it to the current post when a known element
	 * of an item closes.
	 */
	public class RSSHandler extends DefaultHandler {

		static final String PUB_DATE = "pubDate";
		static final String LINK = "link";
		static final String TITLE = "title";
		static final String DESCRIPTION = "description";
		static final String ITEM = "item";

		private ArrayList<Post> posts;

		private Post currentPost;

		private StringBuilder builder;

		public ArrayList<Post> getMessages() {
			return this.posts;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one element's text in several chunks, so chunks are appended until
			// the element closes.
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			super.endElement(uri, localName, name);

			// Elements outside an item, such as the channel's own title and link, are skipped
			// because no post is open.
			if (currentPost != null) {
				String text = builder.toString().trim();
				if (localName.equalsIgnoreCase(TITLE)) {
					currentPost.setTitle(text);
				} else if (localName.equalsIgnoreCase(LINK)) {
					currentPost.setSourceURL(text);
				} else if (localName.equalsIgnoreCase(DESCRIPTION)) {
					currentPost.setContent(text);
					// The content keeps the raw description text, while the excerpt gets
					// stripHTML's result for it.
					currentPost.setExcerpt(stripHTML(text, true));
				} else if (localName.equalsIgnoreCase(PUB_DATE)) {
					// RFC 822 dates, as in "Tue, 01 May 2012 10:00:00 +0000". The UID is the
					// publish time in milliseconds.
					try {
						Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text);
						currentPost.setUID(date.getTime());
						currentPost.setDate(date);
					} catch (ParseException e) {
						// On a date in another format, the UID and date stay unset, but the post
						// is still added when its item closes.
						e.printStackTrace();
					}
				} else if (localName.equalsIgnoreCase(ITEM)) {
					posts.add(currentPost);
					// Clearing the post keeps later channel-level elements from writing into the
					// finished post.
					currentPost = null;
				}
			}

			// Reset after every closing tag so one element's text, or the whitespace between
			// elements, doesn't carry into the next.
			builder.setLength(0);
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// characters and endElement rely on this builder, so it must exist before the first
			// element arrives.
			posts = new ArrayList<Post>();
			builder = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (localName.equalsIgnoreCase(ITEM)) {
				currentPost = new Post();
			}
		}
	}
}
