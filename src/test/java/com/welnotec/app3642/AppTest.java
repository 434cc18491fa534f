package com.welnotec.app3642;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;

import com.welnotec.stubs.StandIn;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test under Robolectric against the stand-in in stubs/, as the manifest sets the app up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandIn server;

    @Before
    public void startStandIn() throws Exception {
        server = StandIn.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", StandIn.await(condition));
    }

    /** The list's posts, without its header and footer rows. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Changes the manifest's meta-data, as another build of the app would have it. */
    protected static void setMetaData(String name, String value) {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }
}
