/*
 * Binds Comment items to list rows built from the comment list item layout. Each row shows the
 * author in bold and the content in the regular typeface, both rendered from HTML. It also shows
 * an avatar that the ImageLoader loads by URL.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotec.app3642.R;
import com.galtato.helpers.ImageLoader;
import com.galtato.welnotec.data.Comment;

import java.util.ArrayList;

class CommentArrayListAdapter extends ArrayAdapter<Comment> {
	public ImageLoader mImageLoader;
	private Typeface mTypefaceBold;
	private Typeface mTypefaceRegular;
	private LayoutInflater mInflater;

	public CommentArrayListAdapter(Context context) {
		super(context, R.layout.comment_list_item);
		mInflater = LayoutInflater.from(context);

		mImageLoader = new ImageLoader(context.getApplicationContext());

		mTypefaceBold = Typeface.createFromAsset(context.getAssets(),
				"fonts/Bold.otf");

		mTypefaceRegular = Typeface.createFromAsset(context.getAssets(),
				"fonts/Regular.otf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
		}

		Comment comment = getItem(position);

		// Each child view is looked up by id and filled only if the layout contains it.
		if (comment != null) {
			TextView author = (TextView) convertView.findViewById(R.id.author);
			if (author != null) {
				author.setTypeface(mTypefaceBold);
				author.setText(Html.fromHtml(comment.getAuthor()));
			}

			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			if (content != null)
			{
				content.setTypeface(mTypefaceRegular);
				content.setText(Html.fromHtml(comment.getContent()));
			}

			ImageView gravatar = (ImageView) convertView
					.findViewById(R.id.gravatar);

			if (gravatar != null) {
				gravatar.setVisibility(View.VISIBLE);

				// The ImageView is tagged with the URL it is asked to show before the load starts,
				// because rows are recycled and may be rebound to another comment.
				gravatar.setTag(comment.getAvatarURL());

				mImageLoader.DisplayImage(comment.getAvatarURL(), getContext(),
						gravatar);
			}
		}

		return convertView;
	}

	/**
	 * Adds the comments in list order, then refreshes the list once at the end. The list must not
	 * be null.
	 */
	public void appendComments(ArrayList<Comment> newComments) {
		for (int i = 0; i < newComments.size(); i++) {
			add(newComments.get(i));
		}
		notifyDataSetChanged();
	}
}
