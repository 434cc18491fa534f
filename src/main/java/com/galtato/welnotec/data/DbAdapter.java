package com.galtato.welnotec.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Owns a single SQLiteDatabase opened by open(). Every instance method other than open and close
 * needs open() first.
 */
public class DbAdapter {

    private static final String TAG = DbAdapter.class.getSimpleName();

    private static final String DATABASE_NAME = "data";
    /**
     * Any change in this number runs onUpgrade, which drops every table. Raise it whenever the
     * onCreate schema changes.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_TABLE_TAG = "tag";
    private static final String DATABASE_TABLE_CATEGORY = "category";
    private static final String DATABASE_TABLE_COMMENT = "comment";
    private static final String DATABASE_TABLE_POST = "post";
    private static final String DATABASE_TABLE_POST_TAG_MAP = "post_tag_map";
    private static final String DATABASE_TABLE_POST_CATEGORY_MAP = "post_comment_map";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names here must match the literal names read in getPostFromCursor, including
            // "aource_url".
            db.execSQL("create table " + DATABASE_TABLE_POST + " (uid integer primary key autoincrement, " + "date"
                    + " integer," + "title varchar," + "author varchar," + "excerpt text," + "content text,"
                    + "type varchar," + "thumbnail_url varchar," + "aource_url varchar," + "image_url varchar,"
                    + "link_url varchar," + "audio_url varchar," + "video_url varchar," + "allow_comments integer,"
                    + "explicit_comment_count integer" + ");");
            db.execSQL("create table " + DATABASE_TABLE_COMMENT + " (uid integer primary key autoincrement, " + "date"
                    + " integer," + "author varchar," + "content text," + "author_email_md5 varchar,"
                    + "author_avatar_url varchar," + "author_url varchar," + "post_id integer," + "parent_id integer"
                    + ");");
            db.execSQL("create table " + DATABASE_TABLE_TAG + " (uid integer primary key autoincrement, "
                    + "title text not null," + "slug varchar" + ");");
            db.execSQL("create table " + DATABASE_TABLE_CATEGORY + " (uid integer primary key autoincrement, "
                    + "title text not null," + "slug varchar" + ");");

            // Map tables link posts to tags and categories by uid. Nothing enforces that the
            // referenced rows exist.
            db.execSQL("create table " + DATABASE_TABLE_POST_TAG_MAP
                    + " (uid integer primary key autoincrement, " + "post_id integer, " + "tag_id integer" + ");");
            db.execSQL("create table " + DATABASE_TABLE_POST_CATEGORY_MAP
                    + " (uid integer primary key autoincrement, " + "post_id integer, " + "category_id integer" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Cached data is discarded rather than migrated. onCreate then rebuilds the empty
            // schema.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_POST);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TAG);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_COMMENT);

            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_POST_TAG_MAP);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_POST_CATEGORY_MAP);

            onCreate(db);
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the db. If it cannot be opened, try to create a new instance of the
     * database. If it cannot be created, throw an exception to signal the
     * failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // May create the file or run onUpgrade on first use. It throws SQLException if the
        // database cannot be opened.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database if it is open
     */
    public void close() {
        // A NullPointerException results if open() was never called.
        mDbHelper.close();
    }

    /**
     * Creates a post, or updates its title if it already exists
     * 
     * @param post the post to store
     * @return rowId, -1 if the insert failed, or 0 if an existing post could
     *         not be updated
     */
    public long createPost(Post post) {
        // Comment, tag and category rows are keyed on this caller-supplied UID, not on the id
        // returned by insert.
        long postID = post.getUID();
        // Check if the post already exists
        Cursor result = null;
        try {
            result = fetchPostCursor(postID);

            // An existing post has only its title updated; its tags, categories and comments are
            // left untouched. Update failure returns 0.
            if (result != null && result.moveToFirst()) {
                postID = updatePost(post) ? postID : 0;
                return postID;
            }
        } catch (SQLException e) {
        } finally {
            if (result != null) {
                result.close();
            }
        }

        // Post, tags, categories, maps and comments are written all-or-nothing. Any exception
        // skips setTransactionSuccessful, so endTransaction rolls everything back.
        mDb.beginTransaction();
        try {
            ContentValues cv = post.getNonArrayContentValues();

            // Write the post
            postID = mDb.insert(DATABASE_TABLE_POST, null, cv);

            // Write the taglist and map
            for (Tag tag : post.getTags()) {
                cv = tag.getNonArrayContentValues();
                // insert reports a conflict, such as a duplicate tag uid, by returning -1 rather
                // than throwing, so the map row is still written.
                mDb.insert(DATABASE_TABLE_TAG, null, cv);
                cv = new ContentValues();
                cv.put(TagMapColumns.POST_ID, post.getUID());
                cv.put(TagMapColumns.TAG_ID, tag.getUID());
                mDb.insert(DATABASE_TABLE_POST_TAG_MAP, null, cv);
            }
            // Write the category list and map
            for (Category cat : post.getCategories()) {
                cv = cat.getNonArrayContentValues();
                mDb.insert(DATABASE_TABLE_CATEGORY, null, cv);
                cv = new ContentValues();
                cv.put(CategoryMapColumns.POST_ID, post.getUID());
                cv.put(CategoryMapColumns.CATEGORY_ID, cat.getUID());
                mDb.insert(DATABASE_TABLE_POST_CATEGORY_MAP, null, cv);
            }
            // Write the comment list
            for (Comment cmt : post.getComments()) {
                cv = cmt.getNonArrayContentValues();
                cv.put(Comment.Columns.POST_ID, post.getUID());
                mDb.insert(DATABASE_TABLE_COMMENT, null, cv);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            postID = -1;
        } finally {
            mDb.endTransaction();
        }
        return postID;
    }

    /**
     * Delete the post with the given id
     * 
     * @param postID id of post to delete
     * @return true once the deletion has completed
     */
    public boolean deletePost(long postID) {
        // The post and its comments and map rows are removed together. Tag and category rows stay,
        // since other posts may share them.
        mDb.beginTransaction();
        try {
            mDb.delete(DATABASE_TABLE_POST, "uid=" + postID, null);
            mDb.delete(DATABASE_TABLE_COMMENT, Comment.Columns.POST_ID + "=" + postID, null);
            mDb.delete(DATABASE_TABLE_POST_TAG_MAP, CategoryMapColumns.POST_ID + "=" + postID, null);
            mDb.delete(DATABASE_TABLE_POST_CATEGORY_MAP, CategoryMapColumns.POST_ID + "=" + postID, null);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Return a Cursor over the list of all posts in the database
     * 
     * @return Cursor over all posts
     */
    public Cursor fetchAllPostsCursor(int limit, int offset) {
        // SQLite "offset,limit" form. For example, offset 20 and limit 10 give "20,10": skip 20
        // rows, return the next 10. A limit of 0 or less returns every row and ignores offset.
        return mDb.query(DATABASE_TABLE_POST, null, null, null, null, null, "date DESC",
                limit > 0 ? offset + "," + limit : null);
    }

    /* Return a Cursor positioned at the post that matches the given id */
    public Cursor fetchPostCursor(long postID) throws SQLException {
        Cursor cursor = mDb.query(true, DATABASE_TABLE_POST, null, "uid=" + postID, null, null, null,
                null, null);
        // The cursor is left on its first row. If no post matches, it is empty and positioned
        // before the first row.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /* Return the post that matches the given id */
    public Post fetchPost(long postID) throws SQLException {
        // The post must exist; reading columns from an empty cursor throws.
        Cursor cursor = fetchPostCursor(postID);
        try {
            return getPostFromCursor(cursor, mDb);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an ArrayList of posts from the database ordered in date
     * descending order.
     * 
     * @param limit The bulk limit
     * @param offset Paging offset from 0 incl.
     * @return the posts
     */
    public ArrayList<Post> fetchAllPosts(int limit, int offset) {

        ArrayList<Post> posts = new ArrayList<Post>();
        Cursor cursor = fetchAllPostsCursor(limit, offset);

        // The cursor starts before the first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
            posts.add(getPostFromCursor(cursor, mDb));
        }
        cursor.close();
        return posts;

    }

    /**
     * Update the post using the details provided. The post to be updated is
     * specified using its id, and it is altered to use the title
     * 
     * @param post the post to update
     * @return true if the post was successfully updated, false otherwise
     */

    public boolean updatePost(Post post) {

        ContentValues args = new ContentValues();
        args.put("title", post.getTitle());

        // Only the title is written. The result is false when no row has that uid.
        return mDb.update(DATABASE_TABLE_POST, args, "uid=" + post.getUID(), null) > 0;
    }

    // Static methods
    public static Post getPostFromCursor(Cursor cursor, SQLiteDatabase db) {

        // Read in the Post itself
        Post post = new Post();

        // The cursor must already be on a row. Static so any cursor over the post table can be
        // turned into a Post.
        post.setUID(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
        long postID = post.getUID();
        post.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        post.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("author")));
        post.setExcerpt(cursor.getString(cursor.getColumnIndexOrThrow("excerpt")));
        post.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
        post.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        post.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        post.setSourceURL(cursor.getString(cursor.getColumnIndexOrThrow("aource_url")));
        post.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        post.setLinkURL(cursor.getString(cursor.getColumnIndexOrThrow("link_url")));
        post.setAudioURL(cursor.getString(cursor.getColumnIndexOrThrow("audio_url")));
        post.setVideoURL(cursor.getString(cursor.getColumnIndexOrThrow("video_url")));
        // Only the value 1 means comments are allowed. Any other value, including NULL read as 0,
        // means false.
        post.setAllowComments(cursor.getInt(cursor.getColumnIndexOrThrow("allow_comments")) == 1 ? true : false);
        long dateLong = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        if (dateLong > 0)
            post.setDate(new Date(dateLong));
        post.setExplicitCommentCount(cursor.getInt(cursor
                .getColumnIndexOrThrow("explicit_comment_count")));

        // With no database, only the post's own columns are filled, and its tag, category and
        // comment lists stay as the constructor left them.
        if (db != null) {
            // Get the connected tags
            String sql = "SELECT uid,title,slug FROM tag t WHERE uid IN " + "(SELECT " + TagMapColumns.TAG_ID
                    + " FROM " + DATABASE_TABLE_POST_TAG_MAP + " WHERE " + TagMapColumns.POST_ID + "=?)";
            Cursor arrayCursor = db.rawQuery(sql, new String[] { String.valueOf(postID) });
            if (arrayCursor.getCount() > 0) {
                while (arrayCursor.moveToNext()) {
                    Tag tag = new Tag();

                    tag.setUID(arrayCursor.getLong(0));
                    tag.setTitle(arrayCursor.getString(1));
                    tag.setSlug(arrayCursor.getString(2));
                    post.getTags().add(tag);
                }
            }
            arrayCursor.close();
            // Get the connected categories
            sql = "SELECT uid,title,slug FROM category t WHERE uid IN " + "(SELECT "
                    + CategoryMapColumns.CATEGORY_ID + " FROM " + DATABASE_TABLE_POST_CATEGORY_MAP + " WHERE "
                    + CategoryMapColumns.POST_ID + "=?)";
            arrayCursor = db.rawQuery(sql, new String[] { String.valueOf(postID) });
            if (arrayCursor.getCount() > 0) {
                while (arrayCursor.moveToNext()) {
                    Category category = new Category();

                    category.setUid(arrayCursor.getLong(0));
                    category.setTitle(arrayCursor.getString(1));
                    category.setSlug(arrayCursor.getString(2));
                    post.getCategories().add(category);
                }
            }
            arrayCursor.close();
            // Get the connected comments
            arrayCursor = db.query(true, DATABASE_TABLE_COMMENT, null, Comment.Columns.POST_ID + "=" + postID, null,
                    null, null, null, null);
            if (arrayCursor.getCount() > 0) {
                while (arrayCursor.moveToNext()) {

                    Comment comment = new Comment();
                    comment.setUid(arrayCursor.getLong(arrayCursor.getColumnIndexOrThrow(Comment.Columns.UID)));
                    dateLong = arrayCursor.getLong(arrayCursor.getColumnIndexOrThrow(Comment.Columns.DATE));
                    if (dateLong > 0)
                        comment.setDate(new Date(dateLong));
                    comment.setAuthor(arrayCursor.getString(arrayCursor.getColumnIndexOrThrow(Comment.Columns.AUTHOR)));
                    comment.setContent(arrayCursor.getString(arrayCursor.getColumnIndexOrThrow(Comment.Columns.CONTENT)));
                    comment.setAuthorEmailMD5(arrayCursor.getString(arrayCursor
                            .getColumnIndexOrThrow(Comment.Columns.AUTHOR_EMAIL_MD5)));
                    comment.setAuthorURL(arrayCursor.getString(arrayCursor.getColumnIndexOrThrow(Comment.Columns.AUTHOR_URL)));
                    comment.setAuthorAvatarURL(arrayCursor.getString(arrayCursor
                            .getColumnIndexOrThrow(Comment.Columns.AUTHOR_AVATAR_URL)));
                    post.getComments().add(comment);
                }
            }
            arrayCursor.close();
        }

        return post;
    }

    /*
     * Map tables
     */

    public static final class TagMapColumns implements BaseColumns {
        // The database column containing the specified tag ID
        public static final String TAG_ID = "tag_id";
        // The database column containing the specified post ID
        public static final String POST_ID = "post_id";
        // The database column containing the unique ID field
        public static final String UID = "uid";
    }

    public static final class CategoryMapColumns implements BaseColumns {
        // The database column containing the specified category ID
        public static final String CATEGORY_ID = "category_id";
        // The database column containing the specified post ID
        public static final String POST_ID = "post_id";
        // The database column containing the unique ID field
        public static final String UID = "uid";
    }

}
