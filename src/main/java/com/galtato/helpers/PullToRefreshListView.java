/*
 * Tracks a pull gesture in onTouchEvent and mirrors it in a header row. The header's top padding
 * follows half the finger's drag, and the state moves from PULL_TO_REFRESH to RELEASE_TO_REFRESH
 * once that half-drag exceeds the header's height. Lifting in RELEASE_TO_REFRESH, or tapping the
 * header, calls refresh, which sets REFRESHING and notifies the listener. The owner must then call
 * onRefreshComplete to return to TAP_TO_REFRESH.
 */
package com.galtato.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotec.app3642.R;

import java.util.Date;

/**
 * A ListView whose header asks for a refresh: pull the list down past the header and let go, or
 * tap the header. While the refresh runs getRefreshState() is REFRESHING (4), until
 * onRefreshComplete() brings the header back to rest.
 */
public class PullToRefreshListView extends ListView
{
  public static final int TAP_TO_REFRESH = 1;
  public static final int PULL_TO_REFRESH = 2;
  public static final int RELEASE_TO_REFRESH = 3;
  public static final int REFRESHING = 4;

  public interface OnRefreshListener
  {
    public void onRefresh();
  }

  private OnRefreshListener mOnRefreshListener;
  private View mHeader;
  private ImageView mImage;
  private ProgressBar mProgress;
  private TextView mText;
  private TextView mUpdatedAt;
  private int mRefreshState;
  /**
   * -1 means no ACTION_DOWN has been seen for the current gesture; moves are ignored until one
   * arrives.
   */
  private float mDownY = -1;

  public PullToRefreshListView(Context context)
  {
    super(context);
    init();
  }

  public PullToRefreshListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  private void init()
  {
    mHeader = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header, this, false);
    mImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
    mProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
    mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
    mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
    mHeader.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        refresh();
      }
    });
    // Added in the constructor, so the header is in place before any adapter is set.
    addHeaderView(mHeader);
    setRefreshState(TAP_TO_REFRESH, R.string.FEED_REFRESH_TAP);
  }

  public void setOnRefreshListener(OnRefreshListener listener)
  {
    mOnRefreshListener = listener;
  }

  public int getRefreshState()
  {
    return mRefreshState;
  }

  /**
   * Shows the header as refreshing, so that the next load replaces the rows.
   */
  public void prepareForRefresh()
  {
    setRefreshState(REFRESHING, R.string.FEED_REFRESH_LOADING);
  }

  public void onRefreshComplete()
  {
    setRefreshState(TAP_TO_REFRESH, R.string.FEED_REFRESH_TAP);
    mUpdatedAt.setText(new Date().toLocaleString());
    mUpdatedAt.setVisibility(View.VISIBLE);
  }

  private void refresh()
  {
    // Ignores a second request, whether from a tap or a release, while a refresh is running.
    if (mRefreshState != REFRESHING)
    {
      prepareForRefresh();
      if (mOnRefreshListener != null)
      {
        mOnRefreshListener.onRefresh();
      }
    }
  }

  private void setRefreshState(int state, int text)
  {
    mRefreshState = state;
    mText.setText(text);
    // The progress bar shows only while REFRESHING, and the arrow only while pulling; the arrow is
    // turned over once letting go would refresh.
    mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
    mImage.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
    mImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        mDownY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        float pulled = event.getY() - mDownY;
        // Only a downward pull that began with a down event, with the top row showing and no
        // refresh running, moves the header.
        if (mDownY >= 0 && mRefreshState != REFRESHING && getFirstVisiblePosition() == 0 && pulled > 0)
        {
          // Example: a 300 px drag gives 150 px of padding, and with a 100 px header 150 > 100
          // selects RELEASE_TO_REFRESH; a 160 px drag gives 80 and stays PULL_TO_REFRESH.
          mHeader.setPadding(0, (int) (pulled / 2), 0, 0);
          if (pulled / 2 > mHeader.getHeight())
          {
            setRefreshState(RELEASE_TO_REFRESH, R.string.FEED_REFRESH_RELEASE);
          }
          else
          {
            setRefreshState(PULL_TO_REFRESH, R.string.FEED_REFRESH_PULL);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Cancel is handled like a lift, so an interrupted pull that had gone far enough still
        // refreshes.
        mHeader.setPadding(0, 0, 0, 0);
        if (mRefreshState == RELEASE_TO_REFRESH)
        {
          refresh();
        }
        else if (mRefreshState == PULL_TO_REFRESH)
        {
          setRefreshState(TAP_TO_REFRESH, R.string.FEED_REFRESH_CANCELLED);
        }
        mDownY = -1;
        break;
    }
    // The event still reaches ListView, so scrolling and item taps work as usual.
    return super.onTouchEvent(event);
  }
}
