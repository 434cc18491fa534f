package com.galtato.welnotec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welnotec.app3642.R;
import com.galtato.welnotec.data.Category;
import com.galtato.welnotec.data.TabInfo;
import com.galtato.welnotec.data.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A subclass of {@link Fragment} that displays tabs and the 'pages' of content
 * associated with them. Tabs can be clicked on or swiped through left or right
 */
public class TabsFragment extends Fragment implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
		LoaderManager.LoaderCallbacks<ArrayList<TabInfo>>,
		TagListFragment.OnTagSelectListener,
		CategoryListFragment.OnCategorySelectListener {

	/**
	 * this is reference to a fragment that displays tags
	 */
	private TagListFragment mTagFragment;

	/**
	 * this is reference to a fragment that displays categories
	 */
	private CategoryListFragment mCategoryFragment;

	/**
	 * this is reference to a fragment that displays recent feed posts
	 */
	private FeedListFragment mRecentFragment;

	/* Fragment TAG */
	private static final String TAG = "FeedTabsFragment";

	/**
	 * A {@link TabHost} that allows the user to switch between two or more
	 * fragments.
	 */
	private TabHost mTabHost;

	/**
	 * this variable stores the parser type that we are using
	 */
	private String mParserType;

	/**
	 * A {@link ViewPager} for paging between the contents of the tabs.
	 */
	private ViewPager mViewPager;

	/**
	 * A {@link FeedPagerAdapter} that holds the fragments of the tabs.
	 */
	private FeedPagerAdapter mPagerAdapter;

	// The info of each created tab, keyed by its tag
	private HashMap<String, TabInfo> mTabInfoMap = new HashMap<String, TabInfo>();

	private String mCurrentTabTag;

	/**
	 * Implemented by the host activity to enable and disable tabs
	 * 
	 */
	public interface OnTabsLoadedListener {
		public void onDisableTabs();

		public void onEnableTabs();
	}

	/**
	 * this is activity listener ussually a host activity that can enable and
	 * disable tabs
	 */
	private OnTabsLoadedListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mListener = (OnTabsLoadedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TabsFragment.OnTabsLoadedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.tabs_fragment, null);

		mTabHost = (TabHost) root.findViewById(android.R.id.tabhost);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			mCurrentTabTag = savedInstanceState.getString("mCurrentTabTag");
		}


		try {

			ApplicationInfo ai = getActivity().getPackageManager()
					.getApplicationInfo(getActivity().getPackageName(),
							PackageManager.GET_META_DATA);

			mParserType = ai.metaData.getString("com.welnotec.data.service.type");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		/*
		 * The loader builds the tab list for the parser type; its id is not
		 * used to load data.
		 */
		getLoaderManager().initLoader(0, savedInstanceState, this);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("mCurrentTabTag", mTabHost.getCurrentTabTag());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * this is a simple factory implementation to have tabs inside FragmentTabs.
	 */
	public class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		/**
		 * @param context
		 */
		public TabFactory(Context context) {
			mContext = context;
		}

		/**
		 * returns an empty placeholder view as tab content
		 */
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * we created view for tabs
	 * 
	 * @return a view for a REAL tab
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		if (tv != null) {
			tv.setText(text);

		}
		return view;
	}

	@Override
	public Loader<ArrayList<TabInfo>> onCreateLoader(int id, final Bundle args) {

		AsyncTaskLoader<ArrayList<TabInfo>> loader = null;

		if (mParserType != null && !mParserType.equals("wordpress")) {

			if (mParserType.equals("wordpress1")) {

				loader = new AsyncTaskLoader<ArrayList<TabInfo>>(getActivity()) {

					@Override
					public ArrayList<TabInfo> loadInBackground() {

						ArrayList<TabInfo> data = new ArrayList<TabInfo>();

						data.add(new TabInfo(getActivity().getString(
								R.string.LATEST_TAB_TITLE),
								FeedListFragment.class, args));

						return data;

					}

				};

			}

			// no tags for tumblr
			else if (mParserType.equalsIgnoreCase("tumblr")) {

				loader = new AsyncTaskLoader<ArrayList<TabInfo>>(getActivity()) {

					@Override
					public ArrayList<TabInfo> loadInBackground() {

						ArrayList<TabInfo> data = new ArrayList<TabInfo>();

						data.add(new TabInfo(getActivity().getString(
								R.string.LATEST_TAB_TITLE),
								FeedListFragment.class, args));

						return data;

					}

				};

			}

			// no tags or categories for blogger
			else if (mParserType.equalsIgnoreCase("blogger")) {

				loader = new AsyncTaskLoader<ArrayList<TabInfo>>(getActivity()) {

					@Override
					public ArrayList<TabInfo> loadInBackground() {

						ArrayList<TabInfo> data = new ArrayList<TabInfo>();

						data.add(new TabInfo(getActivity().getString(
								R.string.LATEST_TAB_TITLE),
								FeedListFragment.class, args));

						return data;

					}

				};

			}

			// no tags or categories for rss
			else if (mParserType.equalsIgnoreCase("rss")) {

				loader = new AsyncTaskLoader<ArrayList<TabInfo>>(getActivity()) {

					@Override
					public ArrayList<TabInfo> loadInBackground() {

						ArrayList<TabInfo> data = new ArrayList<TabInfo>();

						data.add(new TabInfo(getActivity().getString(
								R.string.LATEST_TAB_TITLE),
								FeedListFragment.class, args));

						return data;

					}

				};

			}

			// no tags or categories for atom
			else if (mParserType.equalsIgnoreCase("atom")) {

				loader = new AsyncTaskLoader<ArrayList<TabInfo>>(getActivity()) {

					@Override
					public ArrayList<TabInfo> loadInBackground() {

						ArrayList<TabInfo> data = new ArrayList<TabInfo>();

						data.add(new TabInfo(getActivity().getString(
								R.string.LATEST_TAB_TITLE),
								FeedListFragment.class, args));

						return data;

					}

				};

			}

		}

		// this is normal wordpress, with tags and categories, also for a type not handled above
		if (loader == null) {
			loader = new AsyncTaskLoader<ArrayList<TabInfo>>(getActivity()) {

				@Override
				public ArrayList<TabInfo> loadInBackground() {

					ArrayList<TabInfo> data = new ArrayList<TabInfo>();

					data.add(new TabInfo(getContext().getString(
							R.string.LATEST_TAB_TITLE), FeedListFragment.class,
							args));
					data.add(new TabInfo(getContext().getString(
							R.string.CATEGORY_TAB_TITLE),
							CategoryListFragment.class, args));
					data.add(new TabInfo(getContext().getString(
							R.string.TAG_TAB_TITLE), TagListFragment.class,
							args));

					return data;

				}

			};
		}

		// kick-off the asynchronous loader
		loader.forceLoad();

		return loader;

	}

	/**
	 * this will get called once the data is loaded This is a manual creation of
	 * the tabs.
	 */
	@Override
	public void onLoadFinished(Loader<ArrayList<TabInfo>> loader,
			ArrayList<TabInfo> data) {

		// if map is already created then there is no need to get a new data
		// we therefore switch only to appropriate current tab on activity
		// recreation state

		if (mTabInfoMap.size() > 0) {
			if (mCurrentTabTag != null
					&& !mCurrentTabTag.equals(mTabHost.getCurrentTabTag())) {
				mTabHost.setCurrentTabByTag(mCurrentTabTag);

			}
		} else {

			mTabHost = (TabHost) getView().findViewById(android.R.id.tabhost);

			mTabHost.setup();

			List<Fragment> fragments = new Vector<Fragment>();

			for (TabInfo tabInfo : data) {

				/*
				 * each tab has a string 'tag'. This is used so that we know
				 * which of those fragments each activated fragment correlates
				 * to!
				 */
				mTabInfoMap.put(tabInfo.tag, tabInfo);

				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabInfo.tag)
						.setIndicator(createTabView(getActivity(), tabInfo.tag));

				tabSpec.setContent(new TabFactory(getActivity()));

				mTabHost.addTab(tabSpec);

				Fragment fragment = Fragment.instantiate(getActivity(),
						tabInfo.clss.getName(), tabInfo.args);

				if (tabInfo.clss == TagListFragment.class) {
					mTagFragment = (TagListFragment) fragment;
					mTagFragment.setOnTagSelectListener(this);
				} else if (tabInfo.clss == CategoryListFragment.class) {
					mCategoryFragment = (CategoryListFragment) fragment;
					mCategoryFragment.setOnCategorySelectListener(this);
				}

				fragments.add(fragment);

			}

			mTabHost.setOnTabChangedListener(this);

			// create our manager for ViewPager
			mPagerAdapter = new FeedPagerAdapter(getFragmentManager(), fragments);

			mViewPager = (ViewPager) getView().findViewById(R.id.viewpager);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(this);

		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<TabInfo>> loader) {
		Log.d(TAG, "loader reset");
	}

	/*
	 * this is called when android displays new tab view. it's the core for
	 * displaying appropriate fragments!
	 */
	@Override
	public void onTabChanged(String tag) {

		// keep the pager in step with the selected tab
		int pos = mTabHost.getCurrentTab();

		mViewPager.setCurrentItem(pos);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onTagSelect(Tag tag) {

		Intent intent = new Intent(getActivity(), FeedListActivity.class);

		// pass the tag info to the new activity
		intent.putExtra("com.galtato.welnotec.data.Tag", tag);

		// start the new activity
		startActivity(intent);

	}

	@Override
	public void onCategorySelect(Category category) {

		Intent intent = new Intent(getActivity(), FeedListActivity.class);

		// pass the category info to the new activity
		intent.putExtra("com.galtato.welnotec.data.Category", category);

		// start the new activity
		startActivity(intent);

	}

}
