/*
 * Fetches the latest posts in the background and reports them only when they differ from the copy
 * cached on disk. doInBackground stores the Context and calls getWelnoTecResponse. That method
 * reads the API base, app id and site URL from the manifest meta-data and posts to the app-info
 * endpoint. It then GETs the ten most recent posts and compares their JSON text with cache.json in
 * the files directory. When the text differs, it overwrites the cache and returns the posts; null
 * covers both an unchanged feed and any failure.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<Context, Integer, JSONObject> {

	static String TAG = "SyncWithServer";

	Context context = null;

	protected JSONObject doInBackground(Context... items) {

		context = items[0];

		return this.getWelnoTecResponse();

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	protected void onPostExecute(Boolean result) {

	}

	protected JSONObject getWelnoTecResponse() {
		
		JSONObject posts;

		try {

			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			
			String api = ai.metaData.getString("com.welnotec.data.api");
			// Bundle.getInt yields 0 when the uid key is absent, so the request then carries
			// AppID=0.
			int appId = ai.metaData.getInt("com.welnotec.data.uid");

			/*
			 * download app info
			 */

			String appInfoUrl = api + "/appinfo/?AppID=" + String.valueOf(appId);

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(appInfoUrl);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity httpEntity = httpResponse.getEntity();

			JSONObject appInfo = new JSONObject(EntityUtils.toString(httpEntity));

			appInfo.getJSONArray("data").getJSONObject(0);

			String url = ai.metaData.getString("com.welnotec.data.url");

			url = url + "/?welnotec=get_recent_posts&count=10";
			
			HttpGet httpGet = new HttpGet(url);

			httpEntity = httpClient.execute(httpGet).getEntity();

			posts = new JSONObject(EntityUtils.toString(httpEntity));

			/*
			 * Read the cache
			 */
			String fileName = "cache.json";

			File file = new File(this.context.getFilesDir(), fileName);
			BufferedReader reader = null;
			FileOutputStream output = null;
			PrintStream printer = null;
			FileInputStream input = null;
			StringBuilder total = null;
			String cached = "";

			if (file != null && file.exists()) {
				input = this.context.openFileInput(fileName);
				reader = new BufferedReader(new InputStreamReader(input));
				total = new StringBuilder();
				String line;
				// Lines are joined without separators. The trailing newline written by println
				// below is therefore dropped, so an unchanged feed compares equal to the
				// single-line posts.toString().
				while ((line = reader.readLine()) != null) {
					total.append(line);
				}

				input.close();
				cached = total.toString();
			}

			// if we have latest version
			if (cached.equals(posts.toString())) {
				return null;
			}

			// MODE_PRIVATE replaces any earlier cache content rather than appending to it.
			output = this.context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			printer = new PrintStream(output);
			printer.println(posts.toString());
			printer.close();
			output.close();

		} catch (Exception e) {
			posts = null;
			e.printStackTrace();
		}

		return posts;
	}
}
