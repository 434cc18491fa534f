/*
 * Lets the user write a comment on one post and sends it to the app's server.
 * startNewCommentIntentForPost starts this activity for a result and passes the post as a
 * Parcelable extra. The saved name, email and URL are prefilled from private preferences. Pressing
 * submit saves them again and posts all fields as a form on a worker thread. The JSON reply
 * decides the outcome: an error dialog, a moderation notice, or finishing with RESULT_OK and the
 * reply as the "json" extra.
 */
package com.galtato.welnotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;
import com.galtato.welnotec.data.Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CommentActivity extends Activity {
	/**
	 * Request code given to startActivityForResult, so the caller can tell this activity's result
	 * apart from others in onActivityResult.
	 */
	public static int COMMENT_ACTIVITY_ID = 123;

	public static void startNewCommentIntentForPost(Activity ctx, Post post) {

		Intent i = new Intent(ctx, CommentActivity.class);

		// This key must match the one read in onCreate.
		i.putExtra("com.galtato.welnotec.data.Post", post);

		ctx.startActivityForResult(i, COMMENT_ACTIVITY_ID);
	}

	/**
	 * Written on the worker thread from the reply's "error" field, and read when dialog 1 is
	 * built.
	 */
	String errorMessage;

	Post post = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Analytics.Start(this);

		Analytics.trackView("add-comment");
		
		setContentView(R.layout.comment_new);

		// Restore the commenter's details from the last submission.
		final SharedPreferences settings = getSharedPreferences(
				"WelnoTecCommentActivityInputs", MODE_PRIVATE);
		settings.getBoolean("silentMode", false);

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(settings.getString("name", ""));

		TextView email = (TextView) findViewById(R.id.email);
		email.setText(settings.getString("email", ""));

		TextView url = (TextView) findViewById(R.id.url);
		url.setText(settings.getString("url", ""));

		// On submit, the post's UID becomes the post_id form field.
		post = getIntent().getParcelableExtra("com.galtato.welnotec.data.Post");

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs on its own thread, since the UI thread may not use the network;
				// what it shows runs on the UI thread again.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The app id and the server base URL come from the manifest meta-data.
							// The request goes to that URL, plus "/" and the
							// respond.submit_comment query.
							ApplicationInfo ai = getPackageManager()
									.getApplicationInfo(getPackageName(),
											PackageManager.GET_META_DATA);
							int appid = ai.metaData.getInt("com.welnotec.data.uid");
							String api = ai.metaData.getString("com.welnotec.data.url");

							// Define our vars
							String urlBase = "?welnotec=respond.submit_comment";
							// We'll create our connection client.
							HttpClient httpclient = new DefaultHttpClient();
							// Next we'll create our HttpPost
							// and put in our API string.
							HttpPost httppost = new HttpPost(api + "/" + urlBase);
							// Get the various field values

							EditText bodyView = (EditText) findViewById(R.id.body);
							String body = bodyView.getText().toString();
							EditText nameView = (EditText) findViewById(R.id.name);
							String name = nameView.getText().toString();
							EditText emailView = (EditText) findViewById(R.id.email);
							String email = emailView.getText().toString();
							EditText urlView = (EditText) findViewById(R.id.url);
							String url = urlView.getText().toString();

							// Get a "session" for editing the data
							SharedPreferences.Editor editor = settings.edit();
							// Write out all of the new values
							editor.putString("name", name);
							editor.putString("email", email);
							editor.putString("url", url);
							// Write the values to disk
							editor.commit();

							// Next we'll create a list and load it
							// up with our variables and their
							// values.
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
									6);

							// Populate our List with the values and
							// variables we need
							nameValuePairs.add(new BasicNameValuePair("app_id", ""
									+ appid));
							nameValuePairs.add(new BasicNameValuePair("post_id", ""
									+ post.getUID()));
							// The body is sent as content. With app_id, post_id and the three
							// commenter fields, the form has six pairs.
							nameValuePairs.add(new BasicNameValuePair("content", body));

							nameValuePairs.add(new BasicNameValuePair("name", name));
							nameValuePairs.add(new BasicNameValuePair("email", email));
							nameValuePairs.add(new BasicNameValuePair("url", url));

							// The pairs are sent as a URL-encoded form body in UTF-8.
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

							// Here we execute the call via HTTP and
							// receive the response.
							ResponseHandler<String> responseHandler = new BasicResponseHandler();
							// BasicResponseHandler returns the body as a string for a 2xx status
							// and throws for any other status; the catch below then only logs.
							String response = httpclient.execute(httppost,
									responseHandler);

							JSONObject res = new JSONObject(response);

							// A reply without "status", or with "error", is rejected. Dialog 1
							// shows the error text only when "error" is present; a reply with
							// neither key is only logged.
							if (!res.has("status") || res.has("error")) {
								if (res.has("error")) {
									errorMessage = res.getString("error");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showDialog(1);
										}
									});
								}
								Log.e("CommentActivity", "invalid response");
								return;
							}

							String status = res.getString("status");
							// A "pending" status means the comment awaits moderation: dialog 2 is
							// shown, and the activity finishes only when the user confirms. Any
							// other status finishes at once, with the reply as the "json" extra.
							if (status.equals("pending")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showDialog(2);
									}
								});
							} else {

								final Intent intent = new Intent();
								intent.putExtra("json", res.toString());

								// setResult and finish run on the UI thread, like every dialog
								// call made from this worker.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CommentActivity.this.setResult(RESULT_OK, intent);
										CommentActivity.this.finish();
									}
								});
							}
						} catch (Exception e) {
							// Meta-data, network and JSON failures all end here. They are logged,
							// and the user sees no dialog.
							Log.e("CommentActivity", "Exception", e);
							return;
						}
					}
				}).start();
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == 1) {
			dialog = (new AlertDialog.Builder(this))
					.setTitle(getString(R.string.GENERIC_ERROR))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(errorMessage)
					.setPositiveButton(getString(R.string.GENERIC_OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
		}

		if (id == 2) {
			dialog = (new AlertDialog.Builder(this))
					.setTitle(getString(R.string.GENERIC_SUCCESS))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getString(R.string.COMMENT_AWAITING_MODERATION))
					.setPositiveButton(getString(R.string.GENERIC_OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

									// Confirming the moderation notice returns RESULT_OK with an
									// empty intent, so the caller gets no "json" extra in this
									// case.
									Intent intent = new Intent();
									CommentActivity.this.setResult(RESULT_OK,
											intent);
									CommentActivity.this.finish();
								}
							}).create();
		}

		return dialog;
	}

}
