/*
 * Lets ListFragment build its usual views, then swaps its list for a PullToRefreshListView at the
 * same child index, with the same layout parameters and id, so that getListView can cast the
 * result.
 */
package com.galtato.helpers;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The support ListFragment, its list a PullToRefreshListView. ListFragment's own views and their
 * internal ids stay as they are.
 */
public class PullToRefreshListFragment extends ListFragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    ListView list = (ListView) root.findViewById(android.R.id.list);
    ViewGroup parent = (ViewGroup) list.getParent();
    PullToRefreshListView pullToRefresh = new PullToRefreshListView(getActivity());
    // ListFragment finds its list by android.R.id.list, so the new view must carry that id or the
    // cast in getListView fails.
    pullToRefresh.setId(android.R.id.list);
    pullToRefresh.setDrawSelectorOnTop(false);
    int index = parent.indexOfChild(list);
    parent.removeViewAt(index);
    parent.addView(pullToRefresh, index, list.getLayoutParams());
    return root;
  }

  @Override
  public PullToRefreshListView getListView()
  {
    return (PullToRefreshListView) super.getListView();
  }
}
