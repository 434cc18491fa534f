/*
 * Binds Category items to list rows, one row per category. Each row view is itself the TextView:
 * it is inflated from the category list item layout or reused, and it shows the category title
 * rendered from HTML in the regular typeface.
 */
package com.galtato.welnotec;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnotec.app3642.R;
import com.galtato.helpers.ImageLoader;
import com.galtato.welnotec.data.Category;

import java.util.ArrayList;

public class CategoryArrayListAdapter extends ArrayAdapter<Category> {
	public ImageLoader mImageLoader;

	Typeface mTypefaceBold;

	Typeface mTypefaceRegular;
	private LayoutInflater mInflater;

	public CategoryArrayListAdapter(Context context) {
		super(context, R.layout.category_list_item);
		mInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context.getApplicationContext());
		mTypefaceBold = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Bold.otf");
		mTypefaceRegular = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Regular.otf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Category category = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_list_item,
						null);
			}

			if (category != null) {
				// The inflated row is used directly as the title TextView, so the layout's root
				// must be a TextView. Any exception here is caught below, and the view is returned
				// as it is.
				TextView title = (TextView) convertView;
				if (title != null) {
					// A null or empty title hides the row with GONE instead of showing a blank
					// line. The other branch sets a reused view back to VISIBLE.
					if (category.getTitle() != null
							&& category.getTitle().length() > 0) {
						title.setVisibility(View.VISIBLE);
						title.setTypeface(mTypefaceRegular);
						title.setText(Html.fromHtml(category.getTitle()));
					} else {
						title.setVisibility(View.GONE);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Adds each category after the current items, in list order. A null list adds nothing. Callers
	 * call notifyDataSetChanged themselves.
	 */
	public void appendCategories(ArrayList<Category> newCategories) {
		if (newCategories != null) {
			for (int i = 0; i < newCategories.size(); i++) {
				add(newCategories.get(i));
			}
		}
	}
}
