package com.welnotec.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welnotec.app3642.WelnoTecActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in and WelnoTecActivity under Robolectric for the service type given
 * as -Dservice (wordpress when none is), prints what the first screen shows and writes it to
 * target/screenshot-TYPE.png. README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String type = System.getProperty("service", "wordpress");
        StandIn.start();
        StandIn.useService(org.robolectric.RuntimeEnvironment.getApplication(), type);
        final WelnoTecActivity activity = Robolectric.buildActivity(WelnoTecActivity.class).setup().get();
        StandIn.await(() -> {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        System.out.println("Service type: " + type);
        // Robolectric's TabHost lays the tab indicators over the content instead of putting them in
        // the TabWidget; put them where a device shows them.
        TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        while (host.getChildCount() > 1) {
            View tab = host.getChildAt(1);
            host.removeViewAt(1);
            tabs.addView(tab);
        }
        tabs.setCurrentTab(host.getCurrentTab());
        host.requestLayout();
        shadowOf(activity.getMainLooper()).idle();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + ((TextView) tabs.getChildTabViewAt(i)).getText());
        }
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object post = list.getAdapter().getItem(i);
            System.out.println("Row: " + ((com.galtato.welnotec.data.Post) post).getTitle());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-" + type + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-" + type + ".png");
    }
}
