package com.galtato.welnotec.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a blog post category: a uid, title and slug like a Tag, stored in DbAdapter's
 * category table.
 */
public class Category extends Tag {
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public Category() {
        super();
    }

    public Category(Parcel in) {
        super(in);
    }

    public void setUid(long uid) {
        setUID(uid);
    }
}
