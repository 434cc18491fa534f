/*
 * Horizontal scroll view whose background is a tint color overlaid by a semi-transparent repeating
 * tile bitmap. Every constructor runs setup, and onDraw paints the tile over the visible area
 * before the children are drawn.
 */
package com.galtato.helpers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.welnotec.app3642.R;

public class TiledHorizontalScrollView extends HorizontalScrollView
{
  BitmapDrawable tile;

  protected void setup()
  {
    setBackgroundColor(getResources().getColor(R.color.tab_tint));
    tile = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.tile));
    tile.setTileModeX(Shader.TileMode.REPEAT);
    tile.setTileModeY(Shader.TileMode.REPEAT);
    // An alpha of 120 out of 255 lets the tint color show through the tile.
    tile.setAlpha(120);
    // ViewGroups skip onDraw by default; without this the tile would never be painted.
    setWillNotDraw(false);
  }

  public TiledHorizontalScrollView(Context context)
  {
    super(context);
    setup();
  }

  public TiledHorizontalScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setup();
  }

  public TiledHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setup();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The clip bounds follow the scroll offset, so the tile covers whatever part is on screen.
    tile.setBounds(canvas.getClipBounds());
    tile.draw(canvas);
  }

}
