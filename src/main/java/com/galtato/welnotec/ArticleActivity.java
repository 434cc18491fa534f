/*
 * Screen that shows one article: it logs an "article" page view, inflates the layout holding the
 * article fragment, and passes the launch intent's extras to it.
 */
package com.galtato.welnotec;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;

/**
 * Activity for showing an article.
 */
public class ArticleActivity extends FragmentActivity
{

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Install the Analytics tracker.
    Analytics.Start(this);
    Analytics.trackView("article");

    setContentView(R.layout.article);

    ArticleFragment article = (ArticleFragment) getSupportFragmentManager().findFragmentById(R.id.article_fragment);
    
    if (article != null)
    {
      if (getIntent() != null && getIntent().getExtras() != null)
      {
        // setBundle reads the fragment's view, so this has to follow setContentView, which
        // inflates the fragment from the layout.
        article.setBundle(getIntent().getExtras());
      }
    }
  }
}
