/*
 * Requests the tag index from the server set in the app's "com.welnotec.data.url" metadata and
 * maps each element of the JSON "tags" array to a Tag by id, title and slug. Text before the first
 * brace is removed before parsing. Any exception returns null, while a reply whose count is 0
 * returns an empty list.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galtato.welnotec.data.Tag;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WordpressPluginV2TagsParser extends TagsParserAbstract {
	/**
	 * Logcat filter.
	 */
	static String TAG = "WordpressPluginV2TagsParser";
	public WordpressPluginV2TagsParser(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	protected final ArrayList<Tag> onDoInBackground(Context context) {
		String uri;
		HttpEntity data;
		JSONObject result = null;
		ArrayList<Tag> tags;
		String query, tmp;
		DefaultHttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		JSONArray jTags;
		int beginIndex = 0;
		Tag tag;
		try {
			query = "get_tag_index"; // get tag index
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			uri = ai.metaData.getString("com.welnotec.data.url");

			// A base address X becomes X/?welnotec=get_tag_index.
			uri = uri + "/?welnotec=" + query;
			Log.d(TAG, uri);
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(uri);
			response = httpClient.execute(httpGet);
			data = response.getEntity();
			tmp = EntityUtils.toString(data); 
			
			// fix for html padding
			beginIndex = tmp.indexOf("{", 0);
			// With no brace at all, indexOf gives -1 and substring throws, which ends in the null
			// result below.
			if (beginIndex != 0) {
				tmp = tmp.substring(beginIndex, tmp.length());
			}
			result = new JSONObject(tmp);
			tags = new ArrayList<Tag>();

			if (!result.has("count") || result.getInt("count") != 0) {
				jTags = result.getJSONArray("tags");

				// Tags keep the server's order; a null or absent id, title or slug leaves that
				// field of the Tag unset.
				for (int i = 0; i < jTags.length(); i++) {
					JSONObject jo = jTags.getJSONObject(i);

					tag = new Tag();

					if (!jo.isNull("id")) {
						tag.setUID(jo.getLong("id"));
					}

					if (!jo.isNull("title")) {
						tag.setTitle(jo.getString("title"));
					}

					if (!jo.isNull("slug")) {
						tag.setSlug(jo.getString("slug"));
					}

					tags.add(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tags = null;
		}

		return tags;
	}

}
