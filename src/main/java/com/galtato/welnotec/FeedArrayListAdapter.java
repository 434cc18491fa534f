/*
 * Shows feed posts as list rows, picking a row layout from each post's type and filling whichever
 * date, title, author, excerpt, image, category and tag views that layout has. Missing or empty
 * values hide their views, and images are handed to an ImageLoader created once per adapter.
 * Callers fill the adapter through appendPosts and clear it through removeAllPosts, which go
 * through ArrayAdapter's own add and remove.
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
import com.galtato.welnotec.data.Post;

import java.util.ArrayList;

public class FeedArrayListAdapter extends ArrayAdapter<Post> {
    private LayoutInflater mInflater;
    public ImageLoader mImageLoader;

    Typeface mTypefaceBold;
    Typeface mTypefaceRegular;

    public FeedArrayListAdapter(Context c) {
        // The layout id given to the superclass is never used for rows, because getView below
        // inflates its own layout for every post.
        super(c, R.layout.list_item_text);

        mInflater = LayoutInflater.from(c);
        // The loader is built from the application context, not from the activity passed in.
        mImageLoader = new ImageLoader(c.getApplicationContext());
        
        // Both typefaces are read from assets once here and reused on every row, instead of being
        // read again for each row.
        mTypefaceBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Bold.otf");
        mTypefaceRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Regular.otf");
    }

    /**
     * Inflates a new row on every call and does not reuse the convertView passed in; that argument
     * is only returned as it came if an exception is thrown before any layout is inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Post item = getItem(position);
            // A null type and any type string not matched below both get the plain text layout, so
            // a post of type "answer" looks the same as one with no type.
            if (item.getType() == null) {
                convertView = mInflater.inflate(R.layout.list_item_text, null);
            } else if (item.getType().equals("photo")) {
                convertView = mInflater.inflate(R.layout.list_item_photo, null);
            } else if (item.getType().equals("quote")) {
                convertView = mInflater.inflate(R.layout.list_item_quote, null);
            } else if (item.getType().equals("link")) {
                convertView = mInflater.inflate(R.layout.list_item_link, null);
            } else if (item.getType().equals("chat")) {
                convertView = mInflater.inflate(R.layout.list_item_chat, null);
            } else if (item.getType().equals("audio")) {
                convertView = mInflater.inflate(R.layout.list_item_audio, null);
            } else if (item.getType().equals("video")) {
                convertView = mInflater.inflate(R.layout.list_item_video, null);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_text, null);
            }
            // Each view is looked up by id and skipped when the chosen layout lacks it, so this
            // one block binds all seven layouts.
            if (item != null) {
                TextView date = (TextView)convertView.findViewById(R.id.date);
                if (date != null) {
                    if (item.getDate() != null) {
                        date.setVisibility(View.VISIBLE);
                        date.setTypeface(mTypefaceRegular);
                        date.setText(item.getDate().toLocaleString());
                    } else {
                        date.setVisibility(View.GONE);
                    }
                }
                TextView title = (TextView)convertView.findViewById(R.id.title);
                if (title != null) {
                    // The title falls back to the link URL when the title is null or empty, and
                    // the view is hidden only when both are empty. Both go through Html.fromHtml
                    // so markup and entities are rendered.
                    if (item.getTitle() != null && item.getTitle().length() > 0) {
                        title.setVisibility(View.VISIBLE);
                        title.setTypeface(mTypefaceBold);
                        title.setText(Html.fromHtml(item.getTitle()));
                    } else if (item.getLinkURL() != null && item.getLinkURL().length() > 0) {
                        title.setVisibility(View.VISIBLE);
                        title.setTypeface(mTypefaceBold);
                        title.setText(Html.fromHtml(item.getLinkURL()));
                    } else {
                        title.setVisibility(View.GONE);
                    }
                }
                TextView author = (TextView)convertView.findViewById(R.id.author);
                if (author != null) {
                    if (item.getAuthor() != null && item.getAuthor().length() > 0) {
                        author.setVisibility(View.VISIBLE);
                        author.setTypeface(mTypefaceBold);
                        author.setText(Html.fromHtml(item.getAuthor()));
                    } else {
                        author.setVisibility(View.GONE);
                    }
                }
                TextView excerpt = (TextView)convertView.findViewById(R.id.excerpt);
                if (excerpt != null) {
                    if (item.getExcerpt() != null && item.getExcerpt().length() > 0) {
                        excerpt.setVisibility(View.VISIBLE);
                        excerpt.setTypeface(mTypefaceRegular);
                        // The excerpt is set as plain text, unlike the title and author, so any
                        // markup in it shows as written.
                        excerpt.setText(item.getExcerpt());
                    } else {
                        excerpt.setVisibility(View.GONE);
                    }
                }
                ImageView thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    if (item.getThumbnailURL() != null && item.getThumbnailURL().length() > 0) {
                        thumbnail.setVisibility(View.VISIBLE);
                        // The URL is stored as the view's tag before the load is requested; the
                        // same steps are repeated for the full-size image below.
                        thumbnail.setTag(item.getThumbnailURL());
                        mImageLoader.DisplayImage(item.getThumbnailURL(), getContext(), thumbnail);
                    } else {
                        thumbnail.setVisibility(View.GONE);
                    }
                }
                ImageView image = (ImageView)convertView.findViewById(R.id.image);
                if (image != null) {
                    if (item.getImageURL() != null && item.getImageURL().length() > 0) {
                        image.setVisibility(View.VISIBLE);
                        image.setTag(item.getImageURL());
                        mImageLoader.DisplayImage(item.getImageURL(), getContext(), image);
                    } else {
                        image.setVisibility(View.GONE);
                    }
                }
                TextView categories = (TextView)convertView.findViewById(R.id.categories);
                if (categories != null) {
                    if (item.getCategories() != null && item.getCategories().size() > 0) {
                        categories.setVisibility(View.VISIBLE);
                        categories.setTypeface(mTypefaceRegular);
                        categories.setText("");
                        // Builds a comma-separated list by appending to the view's own text:
                        // titles "News" and "Tech" give "News", then "News, Tech".
                        for (int i = 0; i < item.getCategories().size(); i++) {
                            categories.setText(categories.getText() + (i > 0 ? ", " : "") + item.getCategories().get(i).getTitle());
                        }
                        // The prefix is added after the loop, so the example reads "Posted in:
                        // News, Tech"; tags below get "Tagged: " the same way.
                        categories.setText("Posted in: " + categories.getText());
                    } else {
                        categories.setVisibility(View.GONE);
                    }
                }
                TextView tags = (TextView)convertView.findViewById(R.id.tags);
                if (tags != null) {
                    if (item.getTags() != null && item.getTags().size() > 0) {
                        tags.setVisibility(View.VISIBLE);
                        tags.setTypeface(mTypefaceRegular);
                        tags.setText("");
                        for (int i = 0; i < item.getTags().size(); i++) {
                            tags.setText(tags.getText() + (i > 0 ? ", " : "") + item.getTags().get(i).getTitle());
                        }
                        tags.setText("Tagged: " + tags.getText());
                    } else {
                        tags.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while binding is only printed, and the row is returned as far as it was
            // filled.
            ex.printStackTrace();
        }
        // If getItem throws, this is the caller's original convertView, which may be null.
        return convertView;
    }

    /**
     * A null list is ignored; posts are added one by one in list order after the rows already
     * present.
     */
    public void appendPosts(ArrayList<Post> posts) {
        if (posts != null) {
            for (int i = 0; i < posts.size(); i++) {
                add(posts.get(i));
            }
        }
    }

    public void removeAllPosts() {
        while (getCount() > 0) {
            // Always removes the current first row, so the count falls by one on each pass until
            // the adapter is empty.
            remove(getItem(0));
        }
    }
}
