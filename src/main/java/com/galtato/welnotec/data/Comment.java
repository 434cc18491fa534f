/*
 * Holds one blog post comment and moves it in two directions: through a Parcel via CREATOR,
 * writeToParcel and readFromParcel, and into the comment table via getNonArrayContentValues and
 * the Columns names. Both paths store the date as epoch milliseconds, with a missing date written
 * as 0. The parcel is read back in exactly the order it was written, so the two methods must
 * change together. DbAdapter builds Comment objects from cursor rows with the setters and writes
 * them with getNonArrayContentValues.
 */
package com.galtato.welnotec.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Class representing a blog post comment
 * 
 */
public class Comment implements Parcelable {
    // Key used in a parcel
    public static final String PARCEL_KEY = Comment.class.getCanonicalName();

    private long uid;
    private Date date;
    private String author;
    private String content;
    private String authorEmailMD5;
    private String authorURL;
    private String authorAvatarURL;

    /**
     * Static methods required of a Parcelable class
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Returns the authors Gravatar URL
     * @return The Gravatar URL
     */
    public String getAvatarURL() {

        // The address is built only from the stored hash; authorAvatarURL is not used here, and a
        // null hash becomes the text "null" in the result.
        return "http://www.gravatar.com/avatar/" + this.authorEmailMD5 + "&s=80";

    }

    public Comment() {
        super();
    }

    public Comment(Parcel in) {
        // readFromParcel consumes the values in the same sequence that writeToParcel produced
        // them.
        this();
        readFromParcel(in);
    }

    @SuppressWarnings("unused")
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @SuppressWarnings("unused")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @SuppressWarnings("unused")
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @SuppressWarnings("unused")
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @SuppressWarnings("unused")
    public String getAuthorEmailMD5() {
        return authorEmailMD5;
    }

    public void setAuthorEmailMD5(String authorEmailMD5) {
        this.authorEmailMD5 = authorEmailMD5;
    }

    public void setAuthorURL(String AuthorURL) {
        this.authorURL = AuthorURL;
    }

    @SuppressWarnings("unused")
    public String getAuthorUrl() {
        return authorURL;
    }

    public void setAuthorAvatarURL(String authorAvatarURL) {
        this.authorAvatarURL = authorAvatarURL;
    }

    public String getAuthorAvatarURL() {
        return authorAvatarURL;
    }

    @Override
    public int describeContents() {
        /**
         * Required Parcelable method
         */
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        /**
         * Required Parcelable method used to save the object to a Parcel
         */
        dest.writeLong(this.uid);
        // A null date is written as 0. readFromParcel turns any value of 0 or below back into
        // null, so a date at or before the epoch, such as -1000 ms, also comes back as null.
        dest.writeLong(this.date != null ? this.date.getTime() : 0);
        dest.writeString(this.author);
        dest.writeString(this.content);
        dest.writeString(this.authorEmailMD5);
        dest.writeString(this.authorURL);
        dest.writeString(this.authorAvatarURL);
    }

    private void readFromParcel(Parcel in) {
        /**
         * Helper method used to read in the object from a parcel
         */
        this.uid = in.readLong();
        // The date is read second, right after uid, to match the write order; a reordered read
        // would put one field's data into another.
        long dateLong = in.readLong();
        this.date = dateLong > 0 ? new Date(dateLong): null;
        this.author = in.readString();
        this.content = in.readString();
        this.authorEmailMD5 = in.readString();
        this.authorURL = in.readString();
        this.authorAvatarURL = in.readString();
    }

    /**
     * These names match the columns of the comment table that DbAdapter creates. POST_ID and
     * PARENT_ID have no field in Comment; DbAdapter.createPost adds POST_ID itself.
     */
    public static final class Columns implements BaseColumns {
        public static final String UID = "uid";
        public static final String DATE = "date";
        public static final String AUTHOR = "author";
        public static final String CONTENT = "content";
        public static final String AUTHOR_EMAIL_MD5 = "author_email_md5";
        public static final String AUTHOR_AVATAR_URL = "author_avatar_url";
        public static final String AUTHOR_URL = "author_url";
        public static final String POST_ID = "post_id";
        public static final String PARENT_ID = "parent_id";
    }

    /**
     * Only the comment's own fields go in, with a null date stored as 0. Callers must add POST_ID,
     * as createPost does before inserting.
     */
    public ContentValues getNonArrayContentValues() {
        final ContentValues cv = new ContentValues();
        
        cv.put(Columns.UID, this.uid);
        cv.put(Columns.DATE, this.date != null ? this.date.getTime() : 0);
        cv.put(Columns.AUTHOR, this.author);
        cv.put(Columns.CONTENT, this.content);
        cv.put(Columns.AUTHOR_EMAIL_MD5, this.authorEmailMD5);
        cv.put(Columns.AUTHOR_URL, this.authorURL);
        cv.put(Columns.AUTHOR_AVATAR_URL, this.authorAvatarURL);
        
        return cv;
    }

}
