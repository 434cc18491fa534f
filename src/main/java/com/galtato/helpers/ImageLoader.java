/*
 * Shows a remote image in an ImageView. A cached bitmap is set at once; otherwise the placeholder
 * is set, and one of three shared worker threads downloads and decodes the image, caches it and
 * posts it back to the main thread. The caller must set the view's tag to the URL, because the
 * view takes the bitmap only while its tag still matches.
 */
package com.galtato.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welnotec.app3642.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads images off the UI thread and keeps them for reuse. A view gets its image only while its tag
 * is still that image's URL; a placeholder shows meanwhile and when loading fails.
 */
public class ImageLoader
{
  /**
   * Shared by all instances and keyed by URL; this class only ever adds entries.
   */
  private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
  private static final ExecutorService loaders = Executors.newFixedThreadPool(3);

  private final Handler handler = new Handler(Looper.getMainLooper());

  public ImageLoader(Context context)
  {
  }

  public void DisplayImage(final String url, Context context, final ImageView imageView)
  {
    Bitmap bitmap = cache.get(url);
    if (bitmap != null)
    {
      imageView.setImageBitmap(bitmap);
      return;
    }
    imageView.setImageResource(R.drawable.logo_box_gs);
    // Two calls for the same uncached URL both download it, and the later put replaces the earlier
    // bitmap.
    loaders.submit(new Runnable()
    {
      @Override
      public void run()
      {
        final Bitmap loaded = fetch(url);
        if (loaded == null)
        {
          // On failure nothing is cached, so the next DisplayImage call for this URL tries again,
          // and the view keeps its placeholder.
          return;
        }
        cache.put(url, loaded);
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if (url.equals(imageView.getTag()))
            {
              imageView.setImageBitmap(loaded);
            }
          }
        });
      }
    });
  }

  private static Bitmap fetch(String url)
  {
    try
    {
      HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(url)).getEntity();
      InputStream in = entity.getContent();
      try
      {
        return BitmapFactory.decodeStream(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
