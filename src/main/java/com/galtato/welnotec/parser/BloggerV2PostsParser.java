/*
 * Loads one page of posts from the Blogger v2 JSON API, optionally under a category slug. Each
 * item becomes a Post with its author, title, HTML content, a plain-text excerpt, labels as tags
 * and a reply count. Paging values and the category come from the argument bundle, and the blog id
 * and API key come from manifest meta-data. The base class's loadInBackground stores each returned
 * post with createPost. A response with no items gives an empty list, and any exception gives
 * null.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.data.Tag;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BloggerV2PostsParser extends PostsParserAbstract {
	
	static String TAG = "BloggerV2Parser";
	
	public BloggerV2PostsParser(Context context, Bundle extras) {
		super(context, extras);
	}

	@Override
	protected final ArrayList<Post> onDoInBackground(Context context) {

		ArrayList<Post> postList = null;
		Category category = arguments.getParcelable(Category.class.getName());
		// Both values are read with Bundle.getInt, so a missing key counts as 0.
		int count = arguments.getInt("count");
		int page = arguments.getInt("page");
		
		try {
			String blogRoute;
			if (category != null && category.getSlug() != null && category.getSlug().length() > 0) {
				// page is 1-based, so count 20 with page 3 gives limit=20&offset=40, and page 1
				// gives offset 0. A non-empty slug becomes an extra path segment after posts/.
				blogRoute = "posts/" + category.getSlug() + "?limit=" + count + "&offset=" + ((page - 1) * count);
			} else {
				blogRoute = "posts?limit=" + count + "&offset=" + ((page - 1) * count);
			}
			
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        String serviceKey = ai.metaData.getString("com.welnotec.data.service.key");
	        // As in the comments parser, the first seven characters of the meta-data value are
	        // dropped to get the blog id.
	        String serviceID = ai.metaData.getString("com.welnotec.data.service.id").substring(7);
			
			String requestURL = "https://www.googleapis.com/blogger/v2/blogs/" + serviceID + "/" + blogRoute;
			// The route already holds a query, so the key is appended as "&key=...".
			String serviceURL = requestURL + "&key=" + serviceKey;
			// the API key is left out of the log
	        Log.d(TAG, requestURL);
	        
			 DefaultHttpClient client = new DefaultHttpClient();  
			 HttpGet get = new HttpGet(serviceURL);  
			 HttpResponse responseGet = client.execute(get);  
			 HttpEntity resEntityGet = responseGet.getEntity();  
			 String response = EntityUtils.toString(resEntityGet);
			 
			 JSONObject jsonPostList = new JSONObject(response);
			 postList = new ArrayList<Post>();
			 
			 if (!jsonPostList.isNull("items")) {
				 if (jsonPostList.getJSONArray("items").length() != 0) {
					JSONArray jsonPostArray = jsonPostList.getJSONArray("items");
					for (int i = 0; i < jsonPostArray.length(); i++) {
						JSONObject jsonPost = jsonPostArray.getJSONObject(i);
						Post post = new Post();
						
						String uidString = jsonPost.getString("id");
						post.setUID(Long.parseLong(uidString));
						post.setSourceURL(jsonPost.getString("url"));
						// Only items of kind blogger#post are typed "text"; any other kind leaves
						// the type null, but the post is still added.
						post.setType(jsonPost.getString("kind").equals("blogger#post")?"text":null);
						
						
						if (!jsonPost.isNull("published"))
							post.setDate(parseRFC3339Date(jsonPost.getString("published")));

						if (!jsonPost.isNull("author")) {
							JSONObject jsonAuthor = jsonPost.getJSONObject("author");
							post.setAuthor(jsonAuthor.getString("displayName"));
						}
						
						if (!(jsonPost.isNull("title"))) {
							post.setTitle(jsonPost.getString("title"));
						}

						if (!(jsonPost.isNull("content"))) {
							post.setContent(jsonPost.getString("content"));
							
							// The excerpt is the content with tags stripped, cut to 180 characters
							// plus "[...]" once it reaches 180 characters.
							post.setExcerpt(stripHTML(post.getContent(), true));
						}
						
						if (!(jsonPost.isNull("labels"))) {
							// Each label string becomes a Tag that holds only its title; without
							// labels the tag list stays unset.
							post.setTags(new ArrayList<Tag>());
							JSONArray jsonLabels = jsonPost.getJSONArray("labels");
							for (int j = 0; j < jsonLabels.length(); j++) {
								Tag tag = new Tag();
								tag.setTitle(jsonLabels.getString(j));
								post.getTags().add(tag);
							}
						}
						
						if (!jsonPost.isNull("replies")) {
							JSONObject jsonReplies = jsonPost.getJSONObject("replies");
							if (!jsonReplies.isNull("totalItems")) {
								// replies.totalItems is kept as the explicit comment count;
								// without it the count stays unset.
								post.setExplicitCommentCount(jsonReplies.getInt("totalItems"));
							}
						}
						
						// Every post from this source is marked as open to comments, whatever the
						// response says.
						post.setAllowComments(true);
						postList.add(post);
					}
				 }
			 }
			
		} catch (ConnectTimeoutException e) { 
			e.printStackTrace();
			// A timeout and any other failure both drop the partly filled list and return null.
			postList = null;
		} catch (Exception e) {
			 e.printStackTrace();
			 postList = null;
		}
		
		
		return postList;
	}
	
}
