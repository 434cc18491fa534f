/*
 * Fetches one page of posts from the Tumblr v2 blog API for the blog id held in the app's
 * meta-data and maps each JSON post to a Post. Which fields get filled depends on which
 * type-specific keys each post carries. A Category in the loader arguments with a non-empty slug
 * adds that slug as a path segment after "posts/", and count and page become the limit and offset
 * parameters. The API key also comes from manifest meta-data. The method returns an empty list
 * when the response reports zero posts and null after any exception.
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
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TumblrV2PostsParser extends PostsParserAbstract {

    static String TAG = "TumblrV2Parser";

    /**
     * Constructor of <code>TumblrV2PostsParser</code>.
     *
     * @param context The current context.
     * @param args    The arguments supplied with the loader.
     */
    public TumblrV2PostsParser(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected final ArrayList<Post> onDoInBackground(Context context) {


        try {
            // Reading the arguments inside the try means that a failure here also ends as a null
            // result.
            Category category = this.arguments.getParcelable("com.galtato.welnotec.data.Category");
            int count = this.arguments.getInt("count");
            int page = this.arguments.getInt("page");

            String joQuery = null;
            if (category != null && category.getSlug() != null && category.getSlug().length() > 0) {
                // Offset counts posts, not pages: page 3 with count 10 gives offset 20, and page 1
                // gives 0, so page is taken to start at 1.
                joQuery = "posts/" + category.getSlug() + "?limit=" + count + "&offset=" + (page - 1) * count;
            } else {
                joQuery = "posts" + "?limit=" + count + "&offset=" + (page - 1) * count;
            }


            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app_info.metaData;
            String serviceKey = bundle.getString("com.welnotec.data.service.key");
            String serviceID = bundle.getString("com.welnotec.data.service.id");


            // joQuery already holds the '?', so the key is joined with '&'.
            String baseURL = "http://api.tumblr.com/v2/blog/" + serviceID + "/" + joQuery + "&api_key=" + serviceKey;
            // log the request without the api key
            Log.d(TAG, "http://api.tumblr.com/v2/blog/" + serviceID + "/" + joQuery);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(baseURL);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);

            JSONObject jsonObject = new JSONObject(response);

            JSONObject sub = jsonObject.getJSONObject("response");
            ArrayList<Post> postList = new ArrayList<Post>();

            // check posts
            if (sub.has("total_posts") && sub.getInt("total_posts") == 0) { // exit if no posts
                return postList;
            }
            JSONArray newPosts = sub.getJSONArray("posts");


            for (int i = 0; i < newPosts.length(); i++) {
                JSONObject data = newPosts.getJSONObject(i);

                Post post = new Post();
                // id, post_url, type and timestamp are read on every post; a missing one throws
                // and the whole page returns null.
                post.setUID(data.getLong("id"));
                post.setSourceURL(data.getString("post_url"));
                post.setType(data.getString("type"));
                // The timestamp is in seconds and Date takes milliseconds, so 1,000,000,000
                // becomes 1,000,000,000,000 ms; getLong makes the product a long.
                Date date = new Date(data.getLong("timestamp") * 1000);
                post.setDate(date);

                // The checks run in this order and later ones overwrite earlier fields, so the
                // last matching key wins: track_name replaces title, and a later caption or
                // description replaces an excerpt made from body.
                if (!data.isNull("title")) { //all post types.
                    post.setTitle(data.getString("title"));
                }

                if (!data.isNull("body")) { //regular post
                    post.setContent(data.getString("body"));
                    // Only body text is cut to the 180-character excerpt; caption, quote and
                    // description excerpts keep their full length.
                    post.setExcerpt(stripHTML(post.getContent(), true));
                }

                if (!data.isNull("caption")) { //photo
                    // A caption clears any body content; content is set again only if a later
                    // "text" or "player" key is present.
                    post.setContent(null);

                    post.setExcerpt(stripHTML(data.getString("caption"), false));
                }
                if (!data.isNull("photos")) { //photo
                    JSONArray photos = data.getJSONArray("photos");
                    if (photos.length() > 0) {
                        // Only the first photo's original_size URL is kept.
                        JSONObject photo = photos.getJSONObject(0).getJSONObject("original_size");
                        post.setImageURL(photo.getString("url"));
                    }
                }
                if (!data.isNull("text")) { //quote
                    // Quote posts also need "source"; if that key is missing, getString throws and
                    // the page returns null.
                    post.setContent("<blockquote>" + data.getString("text") + "</blockquote>" + "<p>" + data.getString("source") + "</p>");
                    post.setExcerpt(stripHTML(data.getString("text"), false) + "\n" + stripHTML(data.getString("source"), false));

                }
                if (!data.isNull("url")) { //link
                    post.setLinkURL(data.getString("url"));
                }
                if (!data.isNull("description")) { //link
                    post.setContent(null);
                    post.setExcerpt(stripHTML(data.getString("description"), false));
                }
                if (!data.isNull("track_name")) { //audio
                    post.setTitle(data.getString("track_name"));
                }
                if (!data.isNull("caption")) { //audio + video
                    post.setExcerpt(stripHTML(data.getString("caption"), false));
                }
                if (!data.isNull("player")) { //audio + video
                    post.setContent(data.getString("player"));
                }
                if (!data.isNull("audio_url")) { //audio
                    post.setAudioURL(data.getString("audio_url"));
                }

                if (!data.isNull("thumbnail_url")) { // video
                    post.setThumbnailURL(data.getString("thumbnail_url"));
                }
                if (!data.isNull("permalink_url")) { // video
                    post.setVideoURL(data.getString("permalink_url"));
                }

                // Each tag string becomes a Tag with only its title set; a present but empty array
                // gives an empty tag list.
                if (!data.isNull("tags")) {
                    post.setTags(new ArrayList<Tag>());
                    JSONArray tags = data.getJSONArray("tags");
                    for (int j = 0; j < tags.length(); j++) {
                        Tag t = new Tag();
                        t.setTitle(tags.getString(j));
                        post.getTags().add(t);
                    }
                }
                postList.add(post);
            }

            return postList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because a successful parse returns inside the try.
        return null;
    }

}
