/*
 * Holds one post's fields and its tag, category and comment lists, and converts them two ways: to
 * and from a Parcel for passing between components, and to ContentValues for the post table's
 * scalar columns. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so any added field must go into both at the same place. A null date travels as 0 in both
 * forms.
 */
package com.galtato.welnotec.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class representing a blog post with its tags, categories and comments
 */
public class Post implements Parcelable {
    /**
     * RSSPostsParser sets this to the publish time in milliseconds.
     */
    private long uid;
    private Date date;
    private String title;
    private String author;
    private String excerpt;
    private String content;
    private String type;
    private String thumbnailURL;
    private String sourceURL;
    private String imageURL;
    private String linkURL;
    private String audioURL;
    private String videoURL;
    private boolean allowComments;
    /**
     * Read through getExplicitCommentCount, which never reports fewer than the number of comments
     * held.
     */
    private int explicitCommentCount;
    /**
     * Initialised here so readTypedList has lists to fill and a new post's getters return empty
     * lists. getExplicitCommentCount calls comments.size, so setComments must not be given null.
     */
    private ArrayList<Tag> tags = new ArrayList<Tag>();
    private ArrayList<Category> categories = new ArrayList<Category>();
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * Rebuilds a Post from a Parcel, for example an intent extra, by delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public Post() {
        super();
    }

    public Post(Parcel in) {
        this();
        this.uid = in.readLong();
        long dateLong = in.readLong();
        // Any stored value of 0 or below reads back as null, so a date at or before the epoch does
        // not survive the round trip.
        this.date = dateLong > 0 ? new Date(dateLong) : null;
        this.title = in.readString();
        this.author = in.readString();
        this.excerpt = in.readString();
        this.content = in.readString();
        this.type = in.readString();
        this.thumbnailURL = in.readString();
        this.sourceURL = in.readString();
        this.imageURL = in.readString();
        this.linkURL = in.readString();
        this.audioURL = in.readString();
        this.videoURL = in.readString();
        // Only 1 means true, matching the 1 or 0 written by writeToParcel.
        this.allowComments = in.readInt() == 1;
        this.explicitCommentCount = in.readInt();
        // Categories are read with Category.CREATOR, so they come back as Category objects, while
        // tags come back as plain Tag.
        in.readTypedList(this.tags, Tag.CREATOR);
        in.readTypedList(this.categories, Category.CREATOR);
        in.readTypedList(this.comments, Comment.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.uid);
        // 0 stands for no date, and the reader turns it back into null.
        dest.writeLong(this.date != null ? this.date.getTime() : 0);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.excerpt);
        dest.writeString(this.content);
        dest.writeString(this.type);
        dest.writeString(this.thumbnailURL);
        dest.writeString(this.sourceURL);
        dest.writeString(this.imageURL);
        dest.writeString(this.linkURL);
        dest.writeString(this.audioURL);
        dest.writeString(this.videoURL);
        dest.writeInt(this.allowComments ? 1 : 0);
        dest.writeInt(this.explicitCommentCount);
        // Each list is written as a count followed by its items, using each item's writeToParcel;
        // Category uses Tag's.
        dest.writeTypedList(this.tags);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.comments);
    }

    /**
     * The columns of DbAdapter's post table; tags, categories and comments go to their own tables.
     */
    public ContentValues getNonArrayContentValues() {
        // Keys must match the post table's column names exactly, because ContentValues passes them
        // on as given.
        final ContentValues cv = new ContentValues();
        cv.put("uid", this.uid);
        cv.put("date", this.date != null ? this.date.getTime() : 0);
        cv.put("title", this.title);
        cv.put("author", this.author);
        cv.put("excerpt", this.excerpt);
        cv.put("content", this.content);
        cv.put("type", this.type);
        cv.put("thumbnail_url", this.thumbnailURL);
        cv.put("aource_url", this.sourceURL);
        cv.put("image_url", this.imageURL);
        cv.put("link_url", this.linkURL);
        cv.put("audio_url", this.audioURL);
        cv.put("video_url", this.videoURL);
        // Booleans are stored as 1 or 0.
        cv.put("allow_comments", this.allowComments ? 1 : 0);
        cv.put("explicit_comment_count", this.explicitCommentCount);
        return cv;
    }

    public long getUID() {
        return uid;
    }

    public void setUID(long uid) {
        this.uid = uid;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public boolean isAllowedComments() {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    /**
     * The count the server gives (Blogger's replies.totalItems), or the number of comments the post
     * carries when that is larger (WordPress sends the comments themselves).
     */
    public int getExplicitCommentCount() {
        // Example: a post with totalItems 12 and no comments gives 12, and a post with a count of
        // 0 carrying 4 comments gives 4.
        return Math.max(explicitCommentCount, comments.size());
    }

    public void setExplicitCommentCount(int explicitCommentCount) {
        this.explicitCommentCount = explicitCommentCount;
    }

    /**
     * Returns the live list, so changes made by the caller change the post and what is parcelled
     * next.
     */
    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * Replaces the list by reference; no copy is made.
     */
    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
