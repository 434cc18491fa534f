/*
 * Relative layout that paints an opaque repeating tile behind its children and a one-pixel black
 * line along the bottom edge. All constructors run setup, which prepares the paint and the tile.
 * onDraw fills the clip area with the tile, then draws the line over it.
 */
package com.galtato.helpers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welnotec.app3642.R;

public class TiledRelativeLayout extends RelativeLayout
{
  BitmapDrawable tile;
  Paint paint = new Paint();

  protected void setup()
  {
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(1.0f);
    tile = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.tile));
    tile.setTileModeX(Shader.TileMode.REPEAT);
    tile.setTileModeY(Shader.TileMode.REPEAT);
    // Needed so that this ViewGroup calls onDraw at all.
    setWillNotDraw(false);
  }

  public TiledRelativeLayout(Context context)
  {
    super(context);
    setup();
  }

  public TiledRelativeLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setup();
  }

  public TiledRelativeLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setup();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    Rect bounds = canvas.getClipBounds();
    tile.setBounds(bounds);
    tile.draw(canvas);
    // Drawn at bottom - 1 because a Rect's bottom edge is exclusive, which keeps the line inside
    // the drawn area.
    canvas.drawLine(bounds.left, bounds.bottom - 1.0f, bounds.right, bounds.bottom - 1.0f, paint);
  }
}
