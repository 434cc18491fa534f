/*
 * Draws a TiledRelativeLayout into a 40 by 40 bitmap and checks its colours: the tile colour at
 * the centre, and a darker red channel on the two bottom rows, where the line is drawn.
 */
package com.galtato.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiledRelativeLayoutTest {
    @Test
    public void drawsItsTileAndABottomLine() {
        TiledRelativeLayout layout = new TiledRelativeLayout(RuntimeEnvironment.getApplication());
        // Gives the view its bounds before it is drawn.
        layout.layout(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(drawn));
        assertEquals(Color.rgb(0x2a, 0x3a, 0x4a), drawn.getPixel(20, 20));
        // the black line along the bottom darkens the tile there
        assertTrue(Color.red(drawn.getPixel(20, 39)) < 0x2a);
        assertTrue(Color.red(drawn.getPixel(20, 38)) < 0x2a);
    }
}
