/*
 * Holds a tag's uid, title and slug, and converts them to a Parcel and to the tag table's
 * ContentValues. Category extends it and reuses both conversions.
 */
package com.galtato.welnotec.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a blog post tag
 */
public class Tag implements Parcelable {
    private long uid;
    private String title;
    private String slug;

    /**
     * Always builds a plain Tag; Category supplies its own creator for its lists.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public Tag() {
        super();
    }

    public Tag(Parcel in) {
        this();
        // Reads uid, title and slug in the order writeToParcel writes them; Category's Parcel
        // constructor relies on the same order.
        this.uid = in.readLong();
        this.title = in.readString();
        this.slug = in.readString();
    }

    public long getUID() {
        return uid;
    }

    public void setUID(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    @Override
    public int describeContents() {
        // Nothing in a Tag needs special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        dest.writeString(this.title);
        dest.writeString(this.slug);
    }

    /**
     * The columns of DbAdapter's tag table.
     */
    public ContentValues getNonArrayContentValues() {
        final ContentValues cv = new ContentValues();
        // The keys must match the tag table's column names.
        cv.put("uid", this.uid);
        cv.put("title", this.title);
        cv.put("slug", this.slug);
        return cv;
    }
}
