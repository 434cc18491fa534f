/*
 * Hosts the comment list fragment declared in the comments layout and records an analytics view.
 * It passes this activity's intent extras to the fragment as its bundle, which the fragment reads
 * later in its activity-created callback.
 */
package com.galtato.welnotec;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welnotec.app3642.R;
import com.galtato.helpers.Analytics;

public class CommentsActivity extends FragmentActivity {
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        Analytics.Start(this);
        Analytics.trackView("comment-activity");
        setContentView(R.layout.comments);
       
        CommentListFragment comments = (CommentListFragment) 
                        getSupportFragmentManager().findFragmentById(R.id.comments_fragment);
        comments.setBundle(getIntent().getExtras());       
    }
     
}
