/*
 * Robolectric tests for the app's background tasks and loaders: the vendor and plugin API queries,
 * sync, the update and C2DM installers, the topsinfo posts parser, the tabs parser and
 * PageViewFragment. Tasks are started with execute(app()) and their result is read with get(). The
 * file helper reads written files back from the app's files directory. setMetaData changes the
 * data URL that the plugin task and parsers read, so it is called before the task that should see
 * it.
 */
package com.galtato.welnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.Post;
import com.galtato.welnotec.data.TabInfo;
import com.galtato.welnotec.parser.TopsPluginV1PostsParser;
import com.galtato.welnotec.parser.WordpressPluginV2TabsParser;
import com.welnotec.app3642.AppTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TasksTest extends AppTest {

    private static String file(String path) throws Exception {
        return new String(Files.readAllBytes(new File(app().getFilesDir(), path.substring(path.lastIndexOf('/') + 1)).toPath()), "UTF-8");
    }

    @Test
    public void vendorQueryAnswersWithTheAppsInfo() throws Exception {
        // The vendor API answers with a data array whose first entry carries the app's name.
        JSONObject info = new ApiQueryWelnoTecTask("appinfo/?AppID=3642").execute(app()).get();
        assertEquals("WelnoTec", info.getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void pluginQueryUnwrapsTopsinfoIntoAPostList() throws Exception {
        // With the data URL ending in api/topsinfo, the query result is expected to have count and
        // posts at its top level; with the plain URL the tag index comes back with its three tags.
        setMetaData("com.welnotec.data.url", "http://localhost/api/topsinfo");
        JSONObject posts = (JSONObject) new ApiQueryPluginTask("get_recent_posts&count=2").execute(app()).get();
        assertEquals(2, posts.getInt("count"));
        assertEquals("Welcome to the reader", posts.getJSONArray("posts").getJSONObject(0).getString("title"));

        setMetaData("com.welnotec.data.url", "http://localhost");
        JSONObject plain = (JSONObject) new ApiQueryPluginTask("get_tag_index").execute(app()).get();
        assertEquals(3, plain.getJSONArray("tags").length());
    }

    @Test
    public void syncCachesTheRecentPostsAndAnswersNullWhenNothingChanged() throws Exception {
        // The first sync returns ten recent posts and writes the same JSON to cache.json; a second
        // sync with nothing changed returns null.
        JSONObject posts = new SyncTask().execute(app()).get();
        assertEquals(10, posts.getJSONArray("posts").length());
        assertEquals(posts.toString(), file("cache.json").trim());
        assertNull(new SyncTask().execute(app()).get());
    }

    @Test
    public void updateDownloadsTheApkOnceAndAMissingOneGivesNull() throws Exception {
        String path = new InstallUpdateTask("http://localhost/download/welnotec-1.1.apk").execute(app()).get();
        // The returned path is a file URL inside the app's files directory.
        assertTrue(path.startsWith("file:///data/data/com.welnotec.app3642/files/"));
        assertEquals("stand-in apk /download/welnotec-1.1.apk", file(path));
        // an apk already downloaded is not fetched again
        Files.write(new File(app().getFilesDir(), path.substring(path.lastIndexOf('/') + 1)).toPath(), "kept".getBytes("UTF-8"));
        // The same URL gives the same path and the file still reads kept, so no second download
        // overwrote it.
        assertEquals(path, new InstallUpdateTask("http://localhost/download/welnotec-1.1.apk").execute(app()).get());
        assertEquals("kept", file(path));
        // An apk URL that the server does not serve gives null instead of a path.
        assertNull(new InstallUpdateTask("http://localhost/download/other.apk").execute(app()).get());
    }

    @Test
    public void c2dmCopiesTheBundledApkAndAFailedCopyGivesNull() throws Exception {
        String path = new InstallWelnoTecC2DMTask().execute(app()).get();
        assertEquals("file:///data/data/com.welnotec.app3642/files/com.welnotec.c2dm.apk", path);
        assertTrue(file(path).startsWith("Stand-in for the bundled WelnoTec C2DM"));

        // The earlier copy is deleted, and the wrapped context makes openFileOutput throw, so the
        // task's copy cannot be written and null is expected.
        new File(app().getFilesDir(), "com.welnotec.c2dm.apk").delete();
        Context full = new ContextWrapper(app()) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                throw new FileNotFoundException("no space left");
            }
        };
        assertNull(new InstallWelnoTecC2DMTask().execute(full).get());
    }

    @Test
    public void topsinfoPostsComeByCategoryOrSearchTerms() {
        Bundle args = new Bundle();
        args.putInt("count", 10);
        args.putInt("page", 1);
        Category music = new Category();
        // Category id 3 set on the arguments is expected to give that category's three posts, the
        // first filed under Music.
        music.setUid(3);
        args.putParcelable(Category.class.getName(), music);
        ArrayList<Post> posts = new TopsPluginV1PostsParser(app(), args).loadInBackground();
        assertEquals(3, posts.size());
        assertEquals("Music", posts.get(0).getCategories().get(0).getTitle());

        // With terms added to the same arguments, the first post returned is titled Mountain lake.
        args.putString("terms", "mountain lake");
        assertEquals("Mountain lake", new TopsPluginV1PostsParser(app(), args).loadInBackground().get(0).getTitle());
    }

    @Test
    public void tabsComeFromTheServerOrThreeFixedOnes() {
        // With null arguments the parser asks the server for tabs; this server sends four, the
        // fourth an About page shown by PageViewFragment with page 2.
        ArrayList<TabInfo> tabs = new WordpressPluginV2TabsParser(app(), null).loadInBackground();
        assertEquals(4, tabs.size());
        assertEquals("About", tabs.get(3).tag);
        assertEquals(CategoryListFragment.class, tabs.get(1).clss);
        assertEquals(PageViewFragment.class, tabs.get(3).clss);
        assertEquals(2, tabs.get(3).args.getInt("page"));
        // the page id stays with its own tab
        assertFalse(tabs.get(0).args.containsKey("page"));

        // Pointing the URL at port 9 makes the tabs request fail, so the parser falls back to
        // three fixed tabs, the third being tags.
        setMetaData("com.welnotec.data.url", "http://localhost:9");
        tabs = new WordpressPluginV2TabsParser(app(), null).loadInBackground();
        assertEquals(3, tabs.size());
        assertEquals(TagListFragment.class, tabs.get(2).clss);
    }

    @Test
    public void pageViewShowsTheVendorsPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageViewFragment page = new PageViewFragment();
        // executePendingTransactions runs the add right away, so the fragment's view exists for
        // the lookup that follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("http://vendor.example", shadowOf((WebView) page.getView().findViewById(0x00ff0004)).getLastLoadedUrl());
    }
}
