/*
 * Downloads an APK in the background from the URL given to the constructor. It saves the file in
 * the app's private files directory, named after the MD5 hex of that URL. doInBackground takes the
 * Context as its first argument and skips the download when a file with that name already exists.
 * It returns a file URL string for the saved file. It returns null on a non-200 response, an empty
 * download or any exception, and deletes the file in the last two cases.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InstallUpdateTask extends
		AsyncTask<Context, Integer, String> {

	static String TAG = "InstallUpdateTask";

	Context context = null;
	String apkUrl = null;

	public InstallUpdateTask() {
	}

	public InstallUpdateTask(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	protected String doInBackground(Context... items) {

		context = items[0];

		// The same URL always maps to the same name, so a later run for that URL finds the saved
		// file and returns its path without downloading.
		String saveToFile = md5(apkUrl) + ".apk";

		File f = context.getFileStreamPath(saveToFile);

		if (!f.exists()) {
			Log.i("WelnoTec",
					"Trying to download and save the apk file to user.dir");

			try {
				HttpClient hc = new DefaultHttpClient();
				HttpGet get = new HttpGet(apkUrl);

				HttpResponse rsp = hc.execute(get);
				// an error page is not the apk
				if (rsp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					hc.getConnectionManager().shutdown();
					return null;
				}

				InputStream in = rsp.getEntity().getContent();
				// The world-readable mode lets other apps read the saved file.
				FileOutputStream fos = context.openFileOutput(saveToFile,
						Context.MODE_WORLD_READABLE);

				byte[] result = new byte[1024];
				int len;
				while ((len = in.read(result)) != -1) {
					fos.write(result, 0, len);
				}

				fos.flush();
				fos.close();

				hc.getConnectionManager().shutdown();

				FileInputStream fis = context.openFileInput(saveToFile);
				int size = fis.available();
				fis.close();

				// an empty download counts as a failure
				if (size <= 0) {
					f.delete();
					return null;
				}
			} catch (Exception e) {
				Log.e("WelnoTec", "Could not install apk file", e);
				f.delete();
				return null;
			}
		}

		return "file:///data/data/com.welnotec.app3642/files/" + saveToFile;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
	}

	protected String md5(String s) {
		MessageDigest digest;
		String res = "";
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// Each byte is masked with 0xFF so negative bytes print as unsigned values, for
			// example byte -1 becomes ff rather than ffffffff.
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			res = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return res;
	}
}
