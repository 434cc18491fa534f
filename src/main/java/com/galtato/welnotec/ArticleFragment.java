/*
 * Fragment that renders one post in a WebView and offers share, text-size, new-comment and
 * settings actions from its options menu. The hosting activity calls setBundle once the view
 * exists. setBundle reads the post, builds an HTML page around it, loads it, and stores the post
 * and WebSettings for the menu handlers. onActivityCreated retains the instance, logs an analytics
 * view and turns on the options menu, whose layout depends on whether the post allows comments.
 */
package com.galtato.welnotec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welnotec.app3642.Preferences;
import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;
import com.galtato.welnotec.data.Post;

public class ArticleFragment extends Fragment
{
  private static final String TAG = "ArticleFragment";
  private Bundle mBundle;
  /**
   * Set by setBundle; the share, comment and menu-building code read it, so they need setBundle to
   * have run first.
   */
  Post post = null;
  WebView article = null;
  WebSettings webSettings = null;

  public ArticleFragment()
  {
  }
  
  public ArticleFragment(Bundle args)
  {
    if (args != null)
    {
      mBundle = args;
    }
    else
    {
      // A null argument is replaced by an empty Bundle, so mBundle is never null after this
      // constructor.
      mBundle = new Bundle();
    }
    Log.d(TAG, "Constructor: tag=" + mBundle);
  }
  
  public void setBundle(Bundle args)
  {
    // A null bundle leaves the current article untouched.
    if (args != null)
    {
      post = args.getParcelable("com.galtato.welnotec.data.Post");
      // getView() is null until onCreateView has returned, so this must be called after the
      // fragment's view exists.
      article = (WebView)getView().findViewById(R.id.article);
      webSettings = article.getSettings();

      StringBuilder html = new StringBuilder();
      html.append("<head>");
      html.append("<meta charset=\"utf-8\">");
      html.append("<title>");
      // The title, author and image URL go through htmlText, which escapes markup characters and
      // turns null into "".
      html.append(htmlText(post.getTitle()));
      html.append("</title>");
      html.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">");
      html.append("<link rel=\"stylesheet\" href=\"file:///android_asset/article_activity.css\">");
      html.append("</head>");
      html.append("<body>");
      html.append("<h1>");
      html.append(htmlText(post.getTitle()));
      html.append("</h1>");
      html.append(post.getAuthor() != null ? "<p><strong>" + htmlText(post.getAuthor()) + "</strong></p>" : "");
      html.append(post.getImageURL() != null ? "<img src=\"" + htmlText(post.getImageURL()) + "\"/>": "" );
      // The content is inserted as-is, so its own HTML markup renders in the page.
      html.append(post.getContent());
      html.append("</body>");
      html.append("</html>");

      // The asset base URL lets the stylesheet link and relative paths in the content resolve
      // against the app's assets.
      article.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);
      // Each newly loaded article starts at the normal size, which resets any step made by
      // _adjustSize.
      webSettings.setTextSize(WebSettings.TextSize.NORMAL);
    }
  }

  private static String htmlText(String value)
  {
    return value == null ? "" : TextUtils.htmlEncode(value);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.article_fragment, null);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    
    // Keeps this instance, with its post and WebView references, across configuration changes.
    setRetainInstance(true);

    // Install the Analytics tracker.
    Analytics.Start(this.getActivity());
    Analytics.trackView("article");

    setHasOptionsMenu(true);
  }

  /**
   * Opens the comments list for the current post, passed as a parcelable extra. A failure to start
   * it is printed, not rethrown.
   */
  protected void _viewComments()
  {
    try
    {
      Intent i = new Intent(getActivity(), CommentsActivity.class);
      i.putExtra("com.galtato.welnotec.data.Post", post);
      startActivity(i);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  protected void _addComment()
  {
    CommentActivity.startNewCommentIntentForPost(getActivity(), post);
  }

  protected void _share()
  {
    // Show a share dialog
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SHARE_SUBJECT, post.getTitle()));
    // The subject and body come from format strings filled with the title and the source URL.
    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.SHARE_TEXT_WITH_LINK, post.getSourceURL()));
    startActivity(Intent.createChooser(intent, getString(R.string.SHARE_PROMPT)));
  }

  protected void _adjustSize()
  {
    // Steps to the next text size, from the largest back to the smallest.
    WebSettings.TextSize[] sizes = WebSettings.TextSize.values();
    // With the five TextSize values, NORMAL (ordinal 2) steps to LARGER (3), and LARGEST (4) wraps
    // to (4 + 1) % 5 = 0, which is SMALLEST.
    webSettings.setTextSize(sizes[(webSettings.getTextSize().ordinal() + 1) % sizes.length]);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // The menu resource is chosen from the post's comment flag, so post must already be set when
    // the menu is built.
    if (post.isAllowedComments())
    {
      inflater.inflate(R.menu.article, menu);
    }
    else
    {
      inflater.inflate(R.menu.article_no_comments, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    switch (item.getItemId())
    {
      case R.id.share:
        _share();
        handled = true;
        break;
      case R.id.size:
        _adjustSize();
        handled = true;
        break;
      case R.id.new_comment:
        _addComment();
        handled = true;
        break;

      case R.id.settings:
        Preferences.ShowActivity(getActivity());
        handled = true;
        break;
      default:
        // Unhandled items go to the superclass, whose result is returned.
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }
}
