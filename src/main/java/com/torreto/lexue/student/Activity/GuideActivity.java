/*
 * Shows a first-run guide of four inflated pages in a ViewPager, with a row of dots that track the
 * selected page. All page views are inflated once in onCreate and kept in pageViews; the pager
 * adapter attaches and detaches those same views instead of creating new ones. The skip button and
 * the last page's enter button both lead to enter(), which records that the guide was seen and
 * replaces this screen with the login screen.
 */
package com.torreto.lexue.student.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: four swipeable pages with a dot per page. "跳过" on any page or the enter
 * button on the last one marks the guide as seen and opens the login screen.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Set to the running guide in onCreate and not cleared anywhere in this class.
	 */
	public static GuideActivity instance = null;

	/**
	 * Array order is page order; its length sets both the page count and the dot count, and the
	 * last layout must contain guide_page_to_index.
	 */
	private static final int[] PAGE_LAYOUTS = {R.layout.guide_page_item00,
			R.layout.guide_page_item01, R.layout.guide_page_item02,
			R.layout.guide_page_item03};

	ViewPager guidePages;
	LinearLayout viewGroup;
	Button skip_btn;
	private List<View> pageViews = new ArrayList<View>();
	private ImageView[] points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the window no longer accepts feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideactivity);
		instance = this;

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
			// Inflated without a parent so the pager can attach each view later; the same views
			// are reused every time a page is instantiated.
			pageViews.add(inflater.inflate(PAGE_LAYOUTS[i], null));
		}
		// Only the last page has the enter button.
		Button enter_btn = (Button) pageViews.get(pageViews.size() - 1)
				.findViewById(R.id.guide_page_to_index);
		enter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});

		skip_btn = (Button) findViewById(R.id.skip_btn);
		skip_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});

		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		// Dot size of 10dp in pixels: at density 2.0 each dot is 20px wide, with 10px margins on
		// either side.
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		points = new ImageView[pageViews.size()];
		for (int i = 0; i < points.length; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			points[i] = new ImageView(this);
			points[i].setLayoutParams(lp);
			viewGroup.addView(points[i]);
		}
		// Marks the first dot before the pager exists, because onPageSelected does not fire for
		// the initial page; skip_btn is already assigned, which selectPoint needs.
		selectPoint(0);

		guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new GuidePageAdapter());
		guidePages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Marks the dot of the given page and hides "跳过" on the last page, which has its own button.
	 */
	private void selectPoint(int position) {
		for (int i = 0; i < points.length; i++) {
			points[i].setBackgroundResource(i == position ? R.drawable.guide_point_selected
					: R.drawable.guide_point_normal);
		}
		// INVISIBLE rather than GONE keeps the button's space in the layout, so nothing shifts on
		// the last page.
		skip_btn.setVisibility(position == points.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * The guide is shown once: after this, WelcomeActivity goes straight to the login screen.
	 */
	private void enter() {
		AppPreferences.saveIsGuided(true);
		startActivity(new Intent(GuideActivity.this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			// A view can have only one parent, so it is added here and removed in destroyItem
			// before the pager can add it again.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
