/*
 * Builds one of three query kinds for the welnotec endpoint under the app's "/topsinfo/" path. It
 * fetches that query over HTTP and turns the returned JSON into Post objects as the
 * onDoInBackground step of PostsParserAbstract. The loader arguments choose the branch: a non-null
 * "terms" string gives a search, otherwise a Category with a positive UID gives a category
 * listing, and anything else gives recent posts. The request base, app id and optional category
 * refinement come from the application's manifest meta-data. Posts are read from
 * data[0].WordPress[0].Posts; an empty "data" array yields an empty list and any exception yields
 * null.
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

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopsPluginV1PostsParser extends PostsParserAbstract {

    static String TAG = "TopsPluginV1PostsParser";

    /**
     * Constructor of <code>TopsPluginV1PostsParser</code>.
     *
     * @param context The current context.
     * @param args    The arguments supplied with the loader.
     */
    public TopsPluginV1PostsParser(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * count and page are read with Bundle.getInt, so either one is 0 when it is absent from the
     * arguments.
     */
    @Override
    protected final ArrayList<Post> onDoInBackground(Context context) {
        String terms = this.arguments.getString("terms");
        Category category = this.arguments.getParcelable("com.galtato.welnotec.data.Category");
        int count = this.arguments.getInt("count");
        int page = this.arguments.getInt("page");

        // Stays null until the response parses as JSON, which lets the catch block and the normal
        // path share the single return at the end.
        ArrayList<Post> postList = null;

        try {
            String joQuery = null;
            if (terms != null) {
                // Terms are URL-encoded as UTF-8 so spaces and '&' cannot break the query string;
                // terms "a b" with count 10 and page 2 give
                // "get_search_results&search=a+b&count=10&page=2".
                joQuery = "get_search_results&search=" + URLEncoder.encode(terms, "utf-8") + "&count=" + count + "&page=" + page;
            } else {
                // Only a positive UID selects the category query; a UID of 0 or less falls through
                // to recent posts.
                if (category.getUID() > 0) {
                    joQuery = "get_category_posts&id=" + category.getUID() + "&count=" + count + "&page=" + page;
                    try {
                        // "com.welnotec.data.url" is read only to decide the refinement. If the
                        // lookup fails, the query goes out without it.
                        ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = app_info.metaData;
                        String apiUrl = bundle.getString("com.welnotec.data.url");
                        // The slug is appended only when the configured URL ends in "topsinfo";
                        // slug "news" adds "&refinement=category:news".
                        if (apiUrl.endsWith("topsinfo")) {
                            joQuery += "&refinement=category:" + category.getSlug();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    joQuery = "get_recent_posts&count=" + count + "&page=" + page;
                }
            }
            // The request base comes from "com.welnotec.data.api". A missing meta-data bundle
            // throws here and the load returns null.
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app_info.metaData;
            String apiUrl = bundle.getString("com.welnotec.data.api");

            // joQuery starts with a method name, so it becomes the value of the welnotec
            // parameter, and its own '&' pairs follow as further parameters.
            String baseURL = apiUrl + "/topsinfo/?welnotec=" + joQuery;
            // getInt gives 0 if the key is missing or not stored as an integer, and 0 is then sent
            // as appid.
            int appId = bundle.getInt("com.welnotec.data.uid");

            baseURL += "&at=android" + "&appid=" + appId + "&domain=demo";
            Log.d("ApiQueryPluginTask", baseURL);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(baseURL);
            // The body is read as a string whatever the HTTP status; a body that is not a JSON
            // object fails in the JSONObject constructor and ends in the catch block.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            String response = EntityUtils.toString(httpEntity);
            JSONObject json = new JSONObject(response);
            // Created before the posts are read so that an empty "data" array still returns an
            // empty list rather than null.
            postList = new ArrayList<Post>();


            JSONArray responseData = json.getJSONArray("data");
            // check posts replies
            if (responseData.length() != 0) { // skip if no data
                // Only the first element of "data" and the first "WordPress" entry are read; any
                // further entries are ignored.
                JSONObject responseObj = responseData.getJSONObject(0);
                JSONArray adapterData = responseObj.getJSONArray("WordPress");
                JSONArray newPosts = adapterData.getJSONObject(0).getJSONArray("Posts");

                for (int i = 0; i < newPosts.length(); i++) {
                    JSONObject data = newPosts.getJSONObject(i);
                    Post post = new Post();

                    if (data.has("title")) {
                        post.setTitle(data.getString("title"));
                    }
                    if (data.has("author")) {
                        // The author may be a plain value or an object; for an object only its
                        // "name" field is used, so {"name":"x"} and "x" both give "x".
                        Object authorObj = data.get("author");
                        if (authorObj instanceof JSONObject) {
                            JSONObject authorObject = (JSONObject) authorObj;
                            authorObj = authorObject.get("name");
                        }
                        post.setAuthor(authorObj.toString());
                    }
                    if (data.has("excerpt")) {
                        String excerpt = data.getString("excerpt");
                        // An empty excerpt is replaced by the content with tags removed, entities
                        // decoded and the text cut to 180 characters plus "[...]"; because the
                        // test is >=, a text of exactly 180 characters also gets the marker. A
                        // non-empty excerpt is only entity-decoded.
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
                                // "images" may be an object or an array whose first object is
                                // used; any missing key throws, is swallowed here and leaves the
                                // URL null.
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
                        // Set even when no thumbnail was found, so every post with an
                        // "attachments" key gets a thumbnail value, possibly null.
                        post.setThumbnailURL(mediaUrl);
                    }
                    if (data.has("categories")) {

                        JSONArray catArray = data.getJSONArray("categories");
                        ArrayList<Category> categories = new ArrayList<Category>();
                        // Each category entry must carry "title", "id" and "slug"; a missing one
                        // throws and the whole load returns null.
                        for (int j = 0; j < catArray.length(); j++) {
                            Category postCategory = new Category();
                            postCategory.setTitle(catArray.getJSONObject(j).getString("title"));
                            postCategory.setUid(catArray.getJSONObject(j).getInt("id"));
                            postCategory.setSlug(catArray.getJSONObject(j).getString("slug"));
                            categories.add(postCategory);
                        }
                        post.setCategories(categories);
                    }
                    postList.add(post);
                }
            }
        } catch (Exception pe) {
            pe.printStackTrace();
            // Network, JSON and meta-data failures all land here; posts parsed so far are dropped
            // and null is returned.
            postList = null;
        }

        return postList;
    }


}
