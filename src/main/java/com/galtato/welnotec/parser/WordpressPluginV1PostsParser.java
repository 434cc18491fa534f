/*
 * Requests one page of posts from the welnotec v1 endpoint at the URL named in manifest meta-data
 * and maps the JSON "posts" array into Post objects for PostsParserAbstract. The loader arguments
 * count and page become jo_show and jo_page. For each post, the id, title, author, excerpt, first
 * attachment thumbnail and categories are copied when present, and an empty excerpt falls back to
 * trimmed content.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.Post;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches posts from the site's welnotec v1 endpoint. It returns an empty list for zero posts and
 * null on error.
 */
public class WordpressPluginV1PostsParser extends PostsParserAbstract {

    static String TAG = "WordpressPluginV1Parser";

    /**
     * Constructor of <code>WordpressPluginV1PostsParser</code>.
     *
     * @param context The current context.
     * @param args    The arguments supplied with the loader.
     */
    public WordpressPluginV1PostsParser(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * count and page default to 0 when absent; with count 10 and page 2 the query is
     * "v1&jo_show=10&jo_page=2".
     */
    @Override
    protected final ArrayList<Post> onDoInBackground(Context context) {
        ArrayList<Post> postList = null;

        try {
            int count = this.arguments.getInt("count");
            int page = this.arguments.getInt("page");

            String joQuery = "v1&jo_show=" + count + "&jo_page=" + page;
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app_info.metaData;
            String apiUrl = bundle.getString("com.welnotec.data.url");

            // The query becomes the value of the welnotec parameter, and its "&jo_show" and
            // "&jo_page" pairs follow as separate parameters.
            String baseURL = apiUrl + "/?welnotec=" + joQuery;
            Log.d(TAG, baseURL);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(baseURL);
            // The response status is not inspected; a body that is not a JSON object throws in the
            // JSONObject constructor and ends in the catch.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);

            JSONObject json = new JSONObject(response);

            // Built before the zero-count check so that the check can return it empty.
            postList = new ArrayList<Post>();

            // check posts
            if (json.has("count") && json.getInt("count") == 0) { // exit if no posts
                return postList;
            }
            // Without a zero "count" the "posts" array is required; if it is missing, getJSONArray
            // throws and the result is null.
            JSONArray newPosts = json.getJSONArray("posts");


            for (int i = 0; i < newPosts.length(); i++) {
                JSONObject data = newPosts.getJSONObject(i);

                Post post = new Post();

                if (data.has("id")) {
                    // The id is read with getInt, so a value that is not an integer throws and
                    // ends the load with null.
                    post.setUID(data.getInt("id"));
                }
                if (data.has("title")) {
                    post.setTitle(data.getString("title"));
                }
                if (data.has("author")) {
                    // The author may be a plain value or an object; for an object only its "name"
                    // field is used, so {"name":"x"} and "x" both give "x".
                    Object authorObj = data.get("author");
                    if (authorObj instanceof JSONObject) {
                        JSONObject authorObject = (JSONObject) authorObj;
                        authorObj = authorObject.get("name");
                    }
                    post.setAuthor(authorObj.toString());
                }
                if (data.has("excerpt")) {
                    String excerpt = data.getString("excerpt");
                    // Content replaces the excerpt only when the excerpt is empty; it is stripped
                    // of tags, entity-decoded and cut at 180 characters, and because the test is
                    // >=, a text of exactly 180 characters also gets "[...]".
                    if (data.has("content") && (excerpt == null || excerpt.length() == 0)) {

                        // some smallish bits cleanup
                        excerpt = data.getString("content");
                        excerpt = excerpt.replaceAll("<(.|\n)*?>", "");
                        excerpt = Html.fromHtml(excerpt).toString(); // convert html entities to UTF-8
                        if (excerpt.length() >= 180) { // make sure the excerpt isn't too long.
                            excerpt = excerpt.substring(0, 180) + "[...]";
                        }
                    } else {
                        excerpt = Html.fromHtml(excerpt).toString();
                    }
                    post.setExcerpt(excerpt);
                }
                if (data.has("attachments")) {

                    JSONArray mediaArray = data.getJSONArray("attachments");
                    String mediaUrl = null;
                    if (mediaArray.length() > 0) {
                        try {
                            // "images" may be an object or an array whose first object is used;
                            // any missing key throws, is swallowed here and leaves the URL null.
                            Object o = mediaArray.getJSONObject(0).get("images");
                            if (o instanceof JSONArray) {
                                o = ((JSONArray) o).getJSONObject(0);

                            }
                            if (o != null) {
                                mediaUrl = ((JSONObject) o).getJSONObject("thumbnail").getString("url");

                            }
                        } catch (Exception e) {
                            //no thumbnail
                        }
                    }
                    // Set even when no thumbnail was found, so every post with an "attachments"
                    // key gets a thumbnail value, possibly null.
                    post.setThumbnailURL(mediaUrl);
                }
                if (data.has("categories")) {

                    JSONArray catArray = data.getJSONArray("categories");
                    ArrayList<Category> categories = new ArrayList<Category>();
                    // Each category entry must carry "title", "id" and "slug"; a missing one
                    // throws and the whole load returns null.
                    for (int j = 0; j < catArray.length(); j++) {
                        Category category = new Category();
                        category.setTitle(catArray.getJSONObject(j).getString("title"));
                        category.setUid(catArray.getJSONObject(j).getInt("id"));
                        category.setSlug(catArray.getJSONObject(j).getString("slug"));
                        categories.add(category);
                    }
                    post.setCategories(categories);
                }
                postList.add(post);
            }
        } catch (Exception pe) {
            pe.printStackTrace();
            // Posts parsed before the failure are dropped, so callers see either a full page or
            // null.
            postList = null;
        }

        return postList;
    }

}
