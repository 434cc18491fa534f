/*
 * Loads one page of posts from the server named by the "com.welnotec.data.url" manifest metadata
 * and turns the JSON reply into Post objects. onDoInBackground first builds a query from the
 * bundle arguments: a search string, a category, a tag or, failing all three, the most recent
 * posts, each with count and page. After the GET, text before the first brace is dropped and every
 * element of "posts" is mapped field by field, including nested categories, comments and tags. Any
 * exception, including a malformed date, makes the whole call return null.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.Comment;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.data.Tag;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WordpressPluginV2PostsParser extends PostsParserAbstract {
	/**
	 * Logcat filter.
	 */
	static String TAG = "WordpressPluginV2Parser";

	public WordpressPluginV2PostsParser(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	protected final ArrayList<Post> onDoInBackground(Context context) {
		String uri;
		HttpEntity data;
		DefaultHttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		JSONObject result;
		String query, tmp, strDate;
		int beginIndex = 0;
		ArrayList<Post> posts;
		SimpleDateFormat dateFormat;
		JSONArray jPosts;
		Post post;
		String search;
		Category category;
		Tag tag;
		int size, page;

		try {
			// parsing the arguments
			search = arguments.getString("query");
			category = arguments.getParcelable("com.galtato.welnotec.data.Category");
			tag = arguments.getParcelable("com.galtato.welnotec.data.Tag");

			// Bundle.getInt gives 0 for a missing key, so an absent count or page is sent as 0.
			size = arguments.getInt("count");
			page = arguments.getInt("page");

			// Only the first matching branch applies: a non-null search wins over a category,
			// which needs a UID above zero, and a tag is used only when its slug is non-empty,
			// though its UID is what gets sent as id. With none of them, count 10 and page 2 give
			// get_recent_posts&count=10&page=2.
			if (search != null) {
				// The search text is URL-encoded as UTF-8 so that spaces or ampersands cannot
				// split the query string.
				search = URLEncoder.encode(search, "utf-8");
				query = "get_search_results&search=" + search + "&count=" + size + "&page=" + page;
			} else if (category != null && category.getUID() > 0) {
				query = "get_category_posts&id=" + category.getUID() + "&count=" + size + "&page=" + page;
				try {
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
					String url = ai.metaData.getString("com.welnotec.data.url");
					// For a base address ending in topsinfo, the category's slug is also sent as a
					// refinement; a NameNotFoundException here is logged and only skips this extra
					// filter.
					if (url.endsWith("topsinfo")) // apply category filter
						query += "&refinement=category:" + category.getSlug();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			} else if (tag != null && tag.getSlug().length() > 0) {
				query = "get_tag_posts&id=" + tag.getUID() + "&count=" + size + "&page=" + page;
			} else {
				query = "get_recent_posts&count=" + size + "&page=" + page;
			}

			// getting data from server
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			uri = ai.metaData.getString("com.welnotec.data.url");

			uri = uri + "/?welnotec=" + query;
			Log.d("ApiQueryPluginTask", uri);
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(uri);
			response = httpClient.execute(httpGet);
			data = response.getEntity();
			tmp = EntityUtils.toString(data); // data used for JSON parsing

			// fix for html padding
			beginIndex = tmp.indexOf("{", 0);
			if (beginIndex != 0) {
				tmp = tmp.substring(beginIndex, tmp.length());
			}

			result = new JSONObject(tmp);
			posts = new ArrayList<Post>();

			// A reply without count is still read; a count of 0 yields an empty list, not null.
			if (!result.has("count") || result.getInt("count") != 0) {
				// Dates must match this exact pattern of a four-digit year, month, day and 24-hour
				// time with seconds; a parse failure ends the whole call with null.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				jPosts = result.getJSONArray("posts");

				for (int i = 0; i < jPosts.length(); i++) {
					JSONObject jo = jPosts.getJSONObject(i);

					post = new Post();

					if (!jo.isNull("id")) {
						post.setUID(jo.getLong("id"));
					}

					// parse the date of the post
					if (!jo.isNull("date")) {
						strDate = jo.getString("date");
						post.setDate(dateFormat.parse(strDate));
					}

					if (!jo.isNull("title")) {
						post.setTitle(jo.getString("title"));
					}

					if (!jo.isNull("content")) {
						post.setContent(jo.getString("content"));
					}

					// parse the author
					if (!jo.isNull("author")) {
						Object author;

						author = jo.get("author");

						// The author may arrive as a plain value or as an object, in which case
						// its name field is used; either way toString stores it as text.
						if (author instanceof JSONObject) {
							author = ((JSONObject) author).get("name");
						}

						post.setAuthor(author.toString());
					}

					// parse the excerpt if it is specified
					// if it is empty, use the first 180 characters of the content
					if (!jo.isNull("excerpt")) {
						String excerpt = jo.getString("excerpt");

						// A non-empty excerpt, or any excerpt when content is null, is only
						// decoded from HTML to plain text. Otherwise the excerpt is built from the
						// content: the regex strips tags, entities are decoded, and text of 180
						// characters or more is cut to 180 plus "[...]", so 250 characters become
						// 180 plus the marker while 179 stay whole.
						if (jo.isNull("content") || (excerpt != null && excerpt.length() > 0)) {
							excerpt = Html.fromHtml(excerpt).toString();
						} else {
							int max_size = 180;

							excerpt = Html.fromHtml(jo.getString("content").replaceAll("<(.|\n)*?>", "")).toString();

							if (excerpt.length() >= max_size) {
								excerpt = excerpt.substring(0, max_size) + "[...]";
							}
						}

						post.setExcerpt(excerpt);
					}

					if (!jo.isNull("attachments")) {
						JSONArray attachments = jo.getJSONArray("attachments");
						String thumbnailUrl = null;

						if (attachments.length() > 0) {
							try {
								// The thumbnail comes from the first attachment's images entry,
								// either an object or an array whose first object is used; a
								// missing key or wrong type leaves the URL null instead of failing
								// the post.
								Object images = attachments.getJSONObject(0).get("images");

								if (images instanceof JSONArray) {
									images = ((JSONArray) images).getJSONObject(0);
								}

								if (images != null) {
									thumbnailUrl = ((JSONObject) images).getJSONObject("thumbnail").getString("url");
								}
							} catch (Exception e) { }
						}

						post.setThumbnailURL(thumbnailUrl);
					}

					if (!jo.isNull("categories")) {
						Category category_;
						JSONArray categories_array;
						JSONObject category_json;
						ArrayList<Category> categories;

						categories_array = jo.getJSONArray("categories");
						categories = new ArrayList<Category>();

						for (int j = 0; j < categories_array.length(); j++) {
							category_ = new Category();
							category_json = categories_array.getJSONObject(j);

							if (!category_json.isNull("id")) {
								category_.setUid(category_json.getInt("id"));
							}

							if (!category_json.isNull("title")) {
								category_.setTitle(category_json.getString("title"));
							}

							if (!category_json.isNull("slug")) {
								category_.setSlug(category_json.getString("slug"));
							}

							categories.add(category_);
						}

						post.setCategories(categories);
					}

					if (!jo.isNull("comments")) {
						JSONArray comments;
						Comment comment;
						ArrayList<Comment> commentsArray;
						JSONObject comment_json;

						comments = jo.getJSONArray("comments");
						commentsArray = new ArrayList<Comment>();

						for (int k = 0; k < comments.length(); k++) {
							comment = new Comment();
							comment_json = comments.getJSONObject(k);

							if (!comment_json.isNull("id")) {
								comment.setUid(comment_json.getInt("id"));
							}

							if (!comment_json.isNull("content")) {
								comment.setContent(comment_json.getString("content"));
							}

							// The commenter's display name is read from the name key.
							if (!comment_json.isNull("name")) {
								comment.setAuthor(comment_json.getString("name"));
							}

							if (!comment_json.isNull("emailMD5")) {
								comment.setAuthorEmailMD5(comment_json.getString("emailMD5"));
							}

							commentsArray.add(comment);
						}

						post.setComments(commentsArray);
					}

					if (!jo.isNull("tags")) {
						JSONArray tags;
						Tag tag_;
						ArrayList<Tag> tagsArray;
						JSONObject tag_json;

						tags = jo.getJSONArray("tags");
						tagsArray = new ArrayList<Tag>();

						for (int k = 0; k < tags.length(); k++) {
							tag_ = new Tag();
							tag_json = tags.getJSONObject(k);

							if (!tag_json.isNull("id")) {
								tag_.setUID(tag_json.getInt("id"));
							}

							if (!tag_json.isNull("title")) {
								tag_.setTitle(tag_json.getString("title"));
							}

							if (!tag_json.isNull("slug")) {
								tag_.setSlug(tag_json.getString("slug"));
							}

							tagsArray.add(tag_);
						}

						post.setTags(tagsArray);
					}

					if (!jo.isNull("comment_status")) {
						// Comments are allowed only when comment_status is exactly "open"; any
						// other value disables them.
						post.setAllowComments(jo.getString("comment_status").equals("open"));
					}

					if (!jo.isNull("url")) {
						post.setSourceURL(jo.getString("url"));
					}

					posts.add(post);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			posts = null;
		}

		return posts;
	}
}
