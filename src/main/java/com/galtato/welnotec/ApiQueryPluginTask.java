/*
 * Background task that fetches JSON from the URL in the app's manifest meta-data, adding a
 * welnotec query. It returns a JSONObject, a JSONArray, or null on failure. doInBackground stores
 * the context that getWelnoTecResponse needs and then relays its result. Responses from a base URL
 * ending in "topsinfo" are reshaped: the nested posts list is wrapped in an object that carries a
 * status, counts and a single page. The empty lifecycle overrides do nothing with the result.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries the plugin url; responses from topsinfo are unwrapped into a posts object.
 */
public class ApiQueryPluginTask extends AsyncTask<Context, Integer, Object>
{
  static String TAG = "ApiQueryTask";
  /**
   * Set only in doInBackground; getWelnoTecResponse relies on it being non-null.
   */
  Context context = null;

  // query and parameters
  String query = null;

  // constructor
  public ApiQueryPluginTask()
  {
  }

  public ApiQueryPluginTask(String q)
  {
    query = q;
  }

  @Override
  protected Object doInBackground(Context... params)
  {
    // grab the context
    context = params[0];

    Object response;
    try
    {
      // A ParseException yields an empty JSONObject. A JSONException, including one from a body
      // that is neither an object nor an array, yields null.
      response = getWelnoTecResponse();
    }
    catch (ParseException e)
    {
      response = new JSONObject();
      e.printStackTrace();
    }
    catch (JSONException e)
    {
      response = null;
      e.printStackTrace();
    }
    return response;
  }

  @Override
  protected void onProgressUpdate(Integer... progress)
  {
    // no progress to report
  }

  @Override
  protected void onPreExecute()
  {
  }

  @Override
  protected void onPostExecute(Object result)
  {
  }

  protected Object getWelnoTecResponse() throws ParseException, JSONException
  {
    Object json = null;
    try
    {
      // construct url from settings
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      String baseUrl = ai.metaData.getString("com.welnotec.data.api");
      baseUrl = ai.metaData.getString("com.welnotec.data.url");
      String apiUrl = baseUrl + "/?welnotec=" + query;

      // With base B, query "x" and app id 5, the URL becomes
      // "B/?welnotec=x&at=android&appid=5&domain=demo" when B ends in "topsinfo".
      if (baseUrl.endsWith("topsinfo"))
      {
        int appId = ai.metaData.getInt("com.welnotec.data.uid");
        apiUrl += "&at=android&appid=" + appId + "&domain=demo";
      }

      Log.d("ApiQueryPluginTask", apiUrl);

      // connect and parse json response
      DefaultHttpClient client = new DefaultHttpClient();
      HttpGet httpget = new HttpGet(apiUrl);
      HttpResponse response = client.execute(httpget);
      HttpEntity entity = response.getEntity();

      String string = EntityUtils.toString(entity);

      // The response could be a JSONObject or a JSONArray.
      try
      {
        json = new JSONObject(string);
      }
      catch (JSONException e)
      {
        // Reached when the body is not an object. If it is not an array either, the JSONException
        // escapes to doInBackground.
        json = new JSONArray(string);
      }

      // Unwrap the topsinfo thing.
      if (baseUrl.endsWith("topsinfo"))
      {
        JSONObject tmp = (JSONObject) json;
        JSONArray data = tmp.getJSONArray("data");
        // When data is empty, the whole parsed object is returned unchanged.
        if (data.length() > 0)
        {
          // Walks to the first element of data, then the first element of its nested array, then
          // that element's "Posts" array.
          JSONObject mobi = (JSONObject) data.get(0);
          JSONArray wordpress = mobi.getJSONArray("WordPress");
          JSONObject blogs = (JSONObject) wordpress.get(0);
          JSONArray posts = blogs.getJSONArray("Posts");
          // An empty posts list is returned as that empty JSONArray rather than wrapped.
          json = posts;
          if (posts.length() > 0)
          {
            // With 3 posts this builds
            // {"status":"ok","count":3,"count_total":3,"pages":1,"posts":[...]}.
            json = new JSONObject("{\"status\":\"ok\",\"count\":" + posts.length() + ",\"count_total\":" + posts.length() + ",\"pages\":1,\"posts\":" + posts.toString() + "}");
          }
        }
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Package lookup, protocol and I/O failures all return null to the caller.
      json = null;
      e.printStackTrace();
    }
    catch (ClientProtocolException e)
    {
      json = null;
      e.printStackTrace();
    }
    catch (IOException e)
    {
      json = null;
      e.printStackTrace();
    }

    // return object
    return json;
  }
}
