/*
 * Fetches the comments of one Blogger post from the Blogger v2 JSON API and turns each item into a
 * Comment. The parent Post comes from the argument bundle, and the blog id and API key come from
 * manifest meta-data. A response with no items, or an empty items array, gives an empty list. Any
 * exception from the network, the JSON, id parsing or date parsing gives null.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galtato.welnotec.data.Comment;
import com.galtato.welnotec.data.Post;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BloggerV2CommentsParser extends CommentsParserAbstract {

	static String TAG = "BloggerV2CommentsParser";
	
	public BloggerV2CommentsParser(Context context, Bundle extras) {
		super(context, extras);
	}
	
	@Override
	protected ArrayList<Comment> onDoInBackground(Context context) {
		// The post must be in the bundle under Post's class name; its UID is the post id used in
		// the route.
		Post parentPost = arguments.getParcelable(Post.class.getName());
		
		
		try {
			String blogRoute = "posts/" + parentPost.getUID() +"/comments?";
			
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        String serviceKey = ai.metaData.getString("com.welnotec.data.service.key");
	        // Only the part of the meta-data value after its first seven characters is used as the
	        // blog id.
	        String serviceID = ai.metaData.getString("com.welnotec.data.service.id").substring(7);
			
			String requestURL = "https://www.googleapis.com/blogger/v2/blogs/" + serviceID + "/" + blogRoute;
			// blogRoute ends in '?', so the final URL reads '.../comments?&key=...'.
			String serviceURL = requestURL + "&key=" + serviceKey;
			// the API key is left out of the log
	        Log.d(TAG, requestURL);
	        
			 DefaultHttpClient client = new DefaultHttpClient();  
			 HttpGet get = new HttpGet(serviceURL);  
			 HttpResponse responseGet = client.execute(get);  
			 HttpEntity resEntityGet = responseGet.getEntity();  
			 String response = EntityUtils.toString(resEntityGet);
			 
			 JSONObject jsonCommentsList = new JSONObject(response);
			 ArrayList<Comment> postComments = new ArrayList<Comment>();
			
			 if (!jsonCommentsList.isNull("items")) {
				 if (jsonCommentsList.getJSONArray("items").length() != 0) {
					JSONArray jsonCommentsArray = jsonCommentsList.getJSONArray("items");
					for (int i = 0; i < jsonCommentsArray.length(); i++) {
						JSONObject jsonComment = jsonCommentsArray.getJSONObject(i);
						Comment comment = new Comment();
						
						String uidString = jsonComment.getString("id");
						// A non-numeric id throws NumberFormatException, and the catch below then
						// discards the whole list.
						comment.setUid(Long.parseLong(uidString));
						if (!jsonComment.isNull("published"))
							comment.setDate(parseRFC3339Date(jsonComment.getString("published")));
						
						if (!jsonComment.isNull("author")) {
							JSONObject jsonAuthor = jsonComment.getJSONObject("author");
							// When author is present, displayName and url are both required, since
							// getString throws if either is missing; image is optional.
							comment.setAuthor(jsonAuthor.getString("displayName"));
							comment.setAuthorURL(jsonAuthor.getString("url"));
							if (!(jsonAuthor.isNull("image"))) {
								JSONObject image = jsonAuthor.getJSONObject("image");
								comment.setAuthorAvatarURL(image.getString("url"));
							}
						}						

						if (!(jsonComment.isNull("content"))) {
							comment.setContent(jsonComment.getString("content"));
						}

						postComments.add(comment);
					}
				 }
			 }
			 return postComments;
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		
		return null;
	}

}
