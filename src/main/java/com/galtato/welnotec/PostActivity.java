package com.galtato.welnotec;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welnotec.app3642.WelnoTecActivity;
import com.welnotec.app3642.R;
import com.galtato.OpenXWebViewWidget;
import com.galtato.helpers.ImageLoader;
import com.galtato.welnotec.data.Post;

public class PostActivity extends TabActivity {
	Post post = null;
	ImageLoader imageLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);

		this.imageLoader = new ImageLoader(this);

		Intent intent = getIntent(); // gets the previously created intent

		Post post = intent.getParcelableExtra("com.galtato.welnotec.data.Post");

		try {

			/*
			 * Implementing ArticleActivity using Tabs Intent looks confusing ,
			 * just read the function setupTab behind the scenes
			 */
			Intent intentArticle = new Intent().setClass(this,
					ArticleActivity.class);

			// copy all the extras into the new explicit intent
			intentArticle.putExtras(getIntent().getExtras());

			setupTab(getTabHost(), new TextView(this),
					getString(R.string.POST_TAB_TITLE), intentArticle);

			/*
			 * Implementing CommentsActivity using Tabs
			 */
			if (post.isAllowedComments()){
				
			Intent intentComments = new Intent()
					.setClass(this, CommentsActivity.class);

			intentComments.putExtra("com.galtato.welnotec.data.Post", post);

			setupTab(
					getTabHost(),
					new TextView(this),
					getString(R.string.COMMENT_TAB_TITLE,
							post.getExplicitCommentCount()), intentComments);
			
			}
			

			getTabHost().setCurrentTab(0);
			
			if (WelnoTecActivity.showAds){
				((OpenXWebViewWidget)findViewById(R.id.advert)).setupAd();
			}else{
				((OpenXWebViewWidget)findViewById(R.id.advert)).destroyAd();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param tabHost
	 *            the tab host to add the tab to
	 * 
	 * @param content
	 *            it's supposed to be a TextView here we will just pass a blank
	 *            one
	 * 
	 * @param tag
	 *            this is used as title of tab
	 * 
	 * @param intent
	 *            this will be executed upon clicking that tab
	 */
	private void setupTab(final TabHost tabHost, final View content,
			final String tag, final Intent intent) {
		View tabview = createTabView(tabHost.getContext(), tag);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
				.setIndicator(tabview).setContent(intent);

		tabHost.addTab(tabSpec);
	}

	/**
	 * we created view for tabs
	 * 
	 * @return a view for a REAL tab
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(text);
		return view;
	}

}
