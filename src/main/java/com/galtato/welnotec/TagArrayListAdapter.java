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
import com.galtato.welnotec.data.Tag;

import java.util.ArrayList;

public class TagArrayListAdapter extends ArrayAdapter<Tag> {

	private LayoutInflater mInflater;

	public ImageLoader mImageLoader;

	Typeface mTypefaceBold;
	Typeface mTypefaceRegular;

	public TagArrayListAdapter(Context context) {

		// pass to super android reusable resources
		super(context, R.layout.category_list_item);

		// a bridge that used to get layout from an xml file -->> opposite to
		// Activity.findViewById, i guess ;)
		this.mInflater = LayoutInflater.from(context);

		mImageLoader = new ImageLoader(context.getApplicationContext());
		
		mTypefaceBold = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/Bold.otf");
		
		mTypefaceRegular = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/Regular.otf");
	}

	/**
	 * creates and fills the rows of the list view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		try{

		// get the tag in this view
		Tag tag = this.getItem(position);

		// set the xml file for the row view
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_list_item, null);
		}

		// set appropriate views/values
		if (tag != null) {

			TextView title = (TextView) convertView;
			
			
			if (title != null) {

				/*
				 * FillUp Title
				 */
				if (tag.getTitle() != null
						&& tag.getTitle().length() > 0) {
					title.setVisibility(View.VISIBLE);

					title.setTypeface(mTypefaceRegular);
					
					title.setText(Html.fromHtml(tag.getTitle()));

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

	public void appendTags(ArrayList<Tag> newTags) {
		if (newTags == null)
			return;

		for (int i = 0; i < newTags.size(); i++) {
			this.add(newTags.get(i));
		}
	}

}
