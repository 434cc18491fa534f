/*
 * Fetches the category index from the server whose base address is the "com.welnotec.data.url"
 * entry in the app's manifest metadata, and turns the JSON reply into Category objects.
 * onDoInBackground builds the request, cuts any text before the first brace, and maps each element
 * of the "categories" array by its id, title and slug. Any exception along the way returns null
 * instead of a partial list.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galtato.welnotec.data.Category;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WordpressPluginV2CategoriesParser extends CategoriesParserAbstract {
	/**
	 * Logcat filter.
	 */
	static String TAG = "WordpressPluginV2CategoriesParser";

	public WordpressPluginV2CategoriesParser(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	protected final ArrayList<Category> onDoInBackground(Context context) {
		String uri;
		HttpEntity data;
		JSONObject result = null;
		ArrayList<Category> categories;
		String query, tmp;
		DefaultHttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		JSONArray jCategories;
		int beginIndex = 0;
		Category category;
		try {
			query = "get_category_index"; // get category index
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			uri = ai.metaData.getString("com.welnotec.data.url");

			// A base address X becomes X/?welnotec=get_category_index.
			uri = uri + "/?welnotec=" + query;
			Log.d(TAG, uri);
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(uri);
			response = httpClient.execute(httpGet);
			data = response.getEntity();
			tmp = EntityUtils.toString(data); 
			
			// fix for html padding
			beginIndex = tmp.indexOf("{", 0);
			if (beginIndex != 0) {
				tmp = tmp.substring(beginIndex, tmp.length());
			}
			result = new JSONObject(tmp);
			categories = new ArrayList<Category>();

			// A reply without count is still read; a count of 0 returns an empty list rather than
			// null.
			if (!result.has("count") || result.getInt("count") != 0) {
				jCategories = result.getJSONArray("categories");

				for (int i = 0; i < jCategories.length(); i++) {
					JSONObject jo = jCategories.getJSONObject(i);

					category = new Category();

					if (!jo.isNull("id")) {
						category.setUid(jo.getLong("id"));
					}

					if (!jo.isNull("title")) {
						category.setTitle(jo.getString("title"));
					}

					if (!jo.isNull("slug")) {
						category.setSlug(jo.getString("slug"));
					}

					categories.add(category);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			categories = null;
		}

		return categories;
	}

}
