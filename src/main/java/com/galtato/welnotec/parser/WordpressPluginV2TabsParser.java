/*
 * Asks the server for the tabs to show and turns each entry into a TabInfo pairing a label with
 * the fragment class to open and its arguments. The constructor keeps the caller's bundle, which
 * onDoInBackground copies once per tab and, for page tabs, extends with the page id. The type
 * field selects the latest-posts, category, tag or page view, with the page view as default. If
 * anything fails, three fixed tabs for latest posts, categories and tags are returned instead, so
 * the result is never null.
 */
package com.galtato.welnotec.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.welnotec.app3642.R;
import com.galtato.welnotec.CategoryListFragment;
import com.galtato.welnotec.FeedListFragment;
import com.galtato.welnotec.PageViewFragment;
import com.galtato.welnotec.TagListFragment;
import com.galtato.welnotec.data.TabInfo;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WordpressPluginV2TabsParser extends TabsParserAbstract {
	/**
	 * Logcat filter.
	 */
	static String TAG = "WordpressPluginV2TabsParser";
	/**
	 * Bundle given to the constructor; the fallback tabs share it unchanged.
	 */
	Bundle arguments;

	public WordpressPluginV2TabsParser(Context context, Bundle args) {
		super(context, args);
		arguments = args;
	}

	@Override
	protected final ArrayList<TabInfo> onDoInBackground(Context context) {
		String uri;
		HttpEntity data;
		JSONObject result = null;
		ArrayList<TabInfo> tabs;
		String query, tmp;
		DefaultHttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		JSONArray jTabs;
		int beginIndex = 0;
		TabInfo tabInfo;
		try {
			query = "get_tabs"; // get tab list
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			uri = ai.metaData.getString("com.welnotec.data.url");

			uri = uri + "/?welnotec=" + query;
			Log.d(TAG, uri);
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(uri);
			response = httpClient.execute(httpGet);
			data = response.getEntity();
			tmp = EntityUtils.toString(data); 
			
			// fix for html padding
			beginIndex = tmp.indexOf("{", 0);
			// Text before the first "{" is dropped; with no brace, substring throws and the
			// fallback tabs are used.
			if (beginIndex != 0) {
				tmp = tmp.substring(beginIndex, tmp.length());
			}
			result = new JSONObject(tmp);
			tabs = new ArrayList<TabInfo>();

			if (!result.has("count") || result.getInt("count") != 0) {
				jTabs = result.getJSONArray("tabs");
				Class<?> clx;
				String label;

				Bundle args = arguments;
				// A null bundle is replaced so that the per-tab copy below has something to copy.
				if (args ==  null) args = new Bundle();
				for (int i = 0; i < jTabs.length(); i++) {
					JSONObject jo = jTabs.getJSONObject(i);
					// Each tab gets its own copy, so a "page" id stays with its tab and the
					// caller's arguments are left as they were.
					Bundle tabArgs = new Bundle(args);

					label = "";
					// An entry with no type, or a type not listed below, opens a page view with no
					// page id.
					clx = PageViewFragment.class;

					if (!jo.isNull("label")) {
						label = jo.getString("label");
					}

					if (!jo.isNull("type")) {
						if(jo.getString("type").equals("latest-posts")) clx = FeedListFragment.class; 
						else if(jo.getString("type").equals("categories")) clx = CategoryListFragment.class; 
						else if(jo.getString("type").equals("tags")) clx = TagListFragment.class;
						else if(jo.getString("type").equals("page")) {
							clx = PageViewFragment.class;
							if (!jo.isNull("id")) {
								// The id goes under "page" in this tab's copy only; a page tab
								// without an id gets no page key.
								tabArgs.putInt("page", jo.getInt("id"));
							}
						}
					}

					tabInfo = new TabInfo(label, clx, tabArgs);
					tabs.add(tabInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any tabs already parsed are discarded; the fallback tabs carry the original
			// arguments, which may be null.
			tabs = new ArrayList<TabInfo>();
			tabs.add(new TabInfo(getContext().getString(R.string.LATEST_TAB_TITLE), FeedListFragment.class, arguments));
			tabs.add(new TabInfo(getContext().getString(R.string.CATEGORY_TAB_TITLE), CategoryListFragment.class, arguments));
			tabs.add(new TabInfo(getContext().getString(R.string.TAG_TAB_TITLE), TagListFragment.class, arguments));

		}

		return tabs;
	}

}
