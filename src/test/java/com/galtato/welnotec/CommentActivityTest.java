/*
 * Robolectric tests that submit CommentActivity's form to the test server provided by AppTest and
 * check four outcomes: accepted, held for moderation, rejected with a message, and no server
 * reachable. Each test fills the form through submit, then uses await to wait for the background
 * request to show its result.
 */
package com.galtato.welnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galtato.welnotec.data.Post;
import com.welnotec.app3642.AppTest;
import com.welnotec.app3642.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class CommentActivityTest extends AppTest {
    private CommentActivity activity;

    /**
     * Passes the Post as a Parcelable extra under its class name, fills in the name, a fixed email
     * and the body, and clicks submit.
     */
    private void submit(long postId, String name, String body) {
        Post post = new Post();
        post.setUID(postId);
        activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent(app(), CommentActivity.class).putExtra(Post.class.getName(), post)).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText("ida@example.com");
        ((EditText) activity.findViewById(R.id.body)).setText(body);
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void anAcceptedCommentFinishesWithTheServersJsonAndItsDetailsComeBack() throws Exception {
        // The Cyrillic name checks that non-ASCII text reaches the server and comes back
        // unchanged.
        submit(105, "Ida", "Thanks for the update, Иван.");
        // the request leaves the UI thread free
        assertFalse(activity.isFinishing());
        await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the server's reply as a JSON string under "json".
        JSONObject json = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("json"));
        assertEquals("ok", json.getString("status"));
        assertEquals("Thanks for the update, Иван.", json.getJSONObject("comment").getString("content"));

        submit(105, "Ida", "");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A new activity started with an empty Post must come up with the name and email entered
        // earlier already filled in.
        CommentActivity again = Robolectric.buildActivity(CommentActivity.class,
                new Intent(app(), CommentActivity.class).putExtra(Post.class.getName(), new Post())).setup().get();
        assertEquals("Ida", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertEquals("ida@example.com", ((TextView) again.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aHeldCommentShowsTheModerationDialogThenFinishes() throws Exception {
        // The test server holds this comment rather than publishing it, as heldComments shows
        // below.
        submit(105, "Ida", "More at http://example.com/notes");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.COMMENT_AWAITING_MODERATION), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper, so the activity has finished by the
        // next check.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, server.heldComments.size());
    }

    @Test
    public void anErrorShowsTheServersMessageAndKeepsTheForm() throws Exception {
        // An empty name makes the server reply with an error whose message the dialog shows word
        // for word.
        submit(105, "", "No name given");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please fill in your name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeadServerLeavesTheFormOpen() throws Exception {
        // Points the comment address at a local port where the test expects nothing to answer.
        setMetaData("com.welnotec.data.url", "http://localhost:9");
        submit(105, "Ida", "Anyone there?");
        // The failure is only logged: the activity stays open and shows no dialog.
        await(() -> !ShadowLog.getLogsForTag("CommentActivity").isEmpty());
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
