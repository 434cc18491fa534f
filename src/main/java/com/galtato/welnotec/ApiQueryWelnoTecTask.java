/*
 * Background task that appends a query, an agent type and the app id to the API base URL from
 * manifest meta-data, fetches that URL and parses the body as a JSONObject. doInBackground stores
 * the context and returns the parsed object, or null when anything fails. onPostExecute does
 * nothing with it.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * Generic class for making queries against the Joe Mobi API.
 */
public class ApiQueryWelnoTecTask extends AsyncTask<Context, Integer, JSONObject>
{
  static String TAG = "ApiQueryTask";
  Context context = null;

  // query and parameters
  String query = null;

  // constructor
  public ApiQueryWelnoTecTask()
  {
  }

  public ApiQueryWelnoTecTask(String q)
  {
    query = q;
  }

  @Override
  protected JSONObject doInBackground(Context... params)
  {
    // grab the context
    context = params[0];
    return getWelnoTecResponse();
  }

  @Override
  protected void onProgressUpdate(Integer... progress)
  {
    // no progress to report
  }

  @Override
  protected void onPostExecute(JSONObject result)
  {
  }

  protected JSONObject getWelnoTecResponse()
  {
    JSONObject json = null;
    try
    {
      // construct url from settings
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      String apiUrl = ai.metaData.getString("com.welnotec.data.api");
      int appId = ai.metaData.getInt("com.welnotec.data.uid");

      // Ensures the query ends in "?" or already contains one, so the appended parameters form a
      // query string. "posts" and "posts/" both become "posts/?", and "posts/?p=2" is left as is.
      // The query field itself is rewritten.
      if (!query.contains("?"))
      {
        if (!query.endsWith("/"))
        {
          query = query + "/";
        }
        query = query + "?";
      }
      // The agent type becomes "android-pb" only when Build.DEVICE contains the checked marker.
      String agentType = Build.DEVICE.contains("PlayBook") ? "android-pb" : "android";
      // With base A, query "posts" and app id 7, the URL becomes "A/posts/?&at=android&appid=7".
      apiUrl = apiUrl + "/" + query + "&at=" + agentType + "&appid=" + appId;
      Log.d("ApiQueryWelnoTecTask", apiUrl);

      // connect and parse json response
      DefaultHttpClient client = new DefaultHttpClient();
      HttpGet httpget = new HttpGet(apiUrl);
      HttpResponse response = client.execute(httpget);
      HttpEntity entity = response.getEntity();
      json = new JSONObject(EntityUtils.toString(entity));
    }
    catch (Exception e)
    {
      // Any failure, including a null query or a body that is not a JSON object, leaves json null.
      e.printStackTrace();
    }

    // return object
    return json;
  }
}
