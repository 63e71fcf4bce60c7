/*
 * A horizontally scrolling tab bar tied to a ViewPager. setViewPager builds one tab view per
 * adapter page inside a SlidingTabStrip, and tabs whose title matches one of two menu entries get
 * a count badge. The inner PageChangeListener passes pager scroll and selection events to the
 * strip and to scrollToTab, which keeps the current tab in view, then forwards them to any
 * listener set with setOnPageChangeListener. TabClickListener refreshes a tapped tab's badge and
 * moves the pager to that tab. tabViewLayoutId, tabTitleId and tabCountId are read inside
 * setViewPager, so custom tabs need them set before that call.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.db.CounterHelper;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.menu.MenuConfig;

public class SlidingTabWithPastillesLayout extends HorizontalScrollView {
	/**
	 * Colorizer accepted by setCustomTabColorizer and stored in the strip's tabColorizer field; it
	 * adds a per-position indicator colour to the base interface.
	 */
	public interface TabColorizer extends SlidingTabLayout.TabColorizer {

		int getIndicatorColor(int position);
	}

	private Context context;

	/**
	 * Layout resource inflated for each tab; zero makes setViewPager build a plain bold, centred
	 * TextView instead.
	 */
	public int tabViewLayoutId;
	/**
	 * View id of the title TextView inside the tabViewLayoutId layout.
	 */
	public int tabTitleId;
	/**
	 * View id of the badge TextView inside the tabViewLayoutId layout, shown or hidden per tab.
	 */
	public int tabCountId;

	/**
	 * Menu entries whose upper-cased titles pick out the tabs that get a badge; looked up in the
	 * constructor and again on every tab click.
	 */
	private MenuConfig myfmItem;
	private MenuConfig liveItem;

	private static final int TITLE_OFFSET_DIPS = 24;

	/**
	 * 24 dp in pixels, e.g. 48 px at density 2.0, kept free to the left of the selected tab when
	 * scrolling.
	 */
	private int tabOffset;

	private boolean distributeEvenly;

	private final SlidingTabStrip tabStrip;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	/** The strip's own listener, registered on one pager at a time. */
	private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

	/**
	 * Accessibility text by tab position, applied in setViewPager; positions with no entry get
	 * none.
	 */
	private SparseArray<String> contentDescriptions = new SparseArray<String>();

	public SlidingTabWithPastillesLayout(Context context) {
		this(context, null);
		this.context = context;
	}

	public SlidingTabWithPastillesLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Both shorter constructors chain here, so the offset, the strip and the menu lookups are
	 * always set up.
	 */
	public SlidingTabWithPastillesLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		tabOffset = (int) (TITLE_OFFSET_DIPS * getResources()
				.getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
		// A HorizontalScrollView holds a single direct child, so every tab lives inside this strip
		// rather than in the scroll view itself.
		addView(tabStrip, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		myfmItem = MenuConfig.findByName(getContext(), getResources().getString(R.string.menu_item_myfm)
		);
		liveItem = MenuConfig.findByName(getContext(), getResources().getString(R.string.menu_item_live)
		);
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * 
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.tabColorizer = tabColorizer;
		tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colors to be used for indicating the selected tab.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		// Make sure that the custom colorizer is removed
		tabStrip.tabColorizer = null;
		tabStrip.defaultColorizer.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener} that also receives the
	 * page change events of the {@link ViewPager} set with
	 * {@link #setViewPager(ViewPager)}.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	/**
	 * Set the {@link ViewPager} to use with this layout.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Tabs from an earlier call are dropped first, so calling again replaces the tabs instead
		// of appending to them.
		tabStrip.removeAllViews();

		if (this.viewPager != null) {
			// Unregistering the old pager stops it from moving this strip after the switch.
			this.viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageChangeListener);
			PagerAdapter adapter = viewPager.getAdapter();
			TabClickListener tabClickListener = new TabClickListener();

			// getAdapter() is dereferenced here, so the pager needs an adapter before this call;
			// each adapter page gets exactly one tab.
			for (int i = 0; i < adapter.getCount(); i++) {

				View tabView = null;
				TextView tabTitleView = null;
				TextView tabPastilleView = null;

				// A custom tab layout must contain views with tabTitleId and tabCountId. The badge
				// view found here is written to below; default tabs have none.
				if (tabViewLayoutId != 0) {
					// inflate our view
					tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
					tabTitleView = (TextView) tabView.findViewById(tabTitleId);
					tabPastilleView = (TextView) tabView.findViewById(tabCountId);
					setupTabView(tabView);
				}

				// Reached only when tabViewLayoutId is 0, since the inflate branch always leaves a
				// view.
				if (tabView == null) {
					// Create the default title TextView
					TextView textView = new TextView(getContext());
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					textView.setTypeface(Typeface.DEFAULT_BOLD);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						textView.setAllCaps(true);
					}
					setupTabView(textView);
					tabView = textView;
				}

				// For a default tab the TextView itself serves as the title.
				if (tabTitleView == null && TextView.class.isInstance(tabView)) {
					tabTitleView = (TextView) tabView;
				}

				// Zero width with weight 1 shares the strip's width equally among tabs; the cast
				// holds because setupTabView gave every tab LinearLayout params.
				if (distributeEvenly) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
					lp.width = 0;
					lp.weight = 1;
				}

				/**
				 * Gestion du nombre des News :
				 */

				CharSequence title = adapter.getPageTitle(i);
				String pastilleStr = null;

				// Matching needs the page title to equal the upper-cased menu title exactly. The
				// stored count is capped, so 150 shows as "99"; the live count below has no cap.
				if (title.equals(myfmItem.title.toUpperCase())) {
					// The record with id 1 of this type holds the value passed to CounterHelper;
					// with no record, or a count of zero, the tab gets no badge.
					ConsultationRecord consultationRecord = ConsultationRecord.find(context, 1L, ConsultationType.LAST_TIME_CONSULTED_MYFM);
					if (consultationRecord != null) {
						int count = CounterHelper.getCount(context, consultationRecord.count);
						if (count != 0) {
							if (count > 99) {
								count = 99;
							}
							pastilleStr = String.valueOf(count);
						}
					}
				} else if (title.equals(liveItem.title.toUpperCase())) {
					int liveCount = MatchStore.getLiveCount(context);
					if (liveCount != 0) {
						pastilleStr = String.valueOf(liveCount);

					}
				}

				// A badge is shown only for a non-zero count; GONE, not INVISIBLE, so an empty
				// badge takes no space in the tab.
				if (tabPastilleView == null) {
					// A default TextView tab shows no badge.
				} else if (pastilleStr != null) {
					tabPastilleView.setText(pastilleStr);
					tabPastilleView.setVisibility(View.VISIBLE);
				} else {
					tabPastilleView.setVisibility(View.GONE);
				}

				tabTitleView.setText(adapter.getPageTitle(i));

				tabTitleView.setTextColor(getResources().getColor(
						R.color.font_color_home_pager_item));

				tabTitleView.setGravity(Gravity.CENTER);

				tabView.setOnClickListener(tabClickListener);
				String desc = contentDescriptions.get(i, null);

				if (desc != null)
					tabView.setContentDescription(desc);

				tabStrip.addView(tabView);

				// Sets the starting selection; onPageSelected keeps it in step afterwards.
				if (i == viewPager.getCurrentItem()) {
					tabView.setSelected(true);
				}
			}
		}
	}

	/**
	 * Gives a tab wrap-content width and full height, the theme's selectableItemBackground for
	 * touch feedback, and 16 dp padding on each side, e.g. 32 px at density 2.0.
	 */
	protected void setupTabView(View tabView) {

		tabView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		TypedValue outValue = new TypedValue();
		getContext()
				.getTheme()
				.resolveAttribute(android.R.attr.selectableItemBackground,
						outValue, true);
		tabView.setBackgroundResource(outValue.resourceId);

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tabView.setPadding(padding, padding, padding, padding);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Scrolls the current tab into view once attached, without waiting for a page change.
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Ignores indices outside the strip. Example: a tab whose left edge is 400 px, no offset and
	 * tabOffset 48 gives scrollTo(352); the first tab at rest scrolls to its own left edge with no
	 * margin.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0
				|| tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, keep a
				// margin on the left of the target scroll position
				targetScrollX -= tabOffset;
			}

			scrollTo(targetScrollX, 0);
		}

	}

	/**
	 * Treats the clicked view as a ViewGroup with the title TextView at child 0 and the badge at
	 * child 1. A tap hides the first badge, while the live badge is read again from MatchStore.
	 */
	private final class TabClickListener implements OnClickListener {
		@Override
		public final void onClick(View view) {

			myfmItem = MenuConfig.findByName(getContext(), getResources().getString(R.string.menu_item_myfm));
			liveItem = MenuConfig.findByName(getContext(), getResources().getString(R.string.menu_item_live));

			if (((TextView) ((ViewGroup) view).getChildAt(0)).getText().equals(myfmItem.title.toUpperCase())) {

				((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);

			} else if (((TextView) ((ViewGroup) view).getChildAt(0)).getText().equals(liveItem.title.toUpperCase())) {
				int liveCount = MatchStore.getLiveCount(context);
				if (liveCount != 0) {
					((TextView) ((ViewGroup) view).getChildAt(1)).setText(String.valueOf(liveCount));
					((ViewGroup) view).getChildAt(1).setVisibility(View.VISIBLE);
				} else {
					((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
				}
			}

			// The index is found by identity among the strip's children; setCurrentItem then leads
			// to onPageSelected.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (view == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);

					return;
				}
			}
		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Last scroll state reported by the pager; onPageSelected reads it to decide whether to
		 * move the indicator itself.
		 */
		private int scrollState;

		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.onPageScrolled(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// Moves the scroll by the swiped fraction of the current tab, e.g. 0.5 of a 200 px tab
			// adds 100 px.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public final void onPageSelected(int position) {
			Log.d("onpageselected", "onpageselected " + position);
			// While dragging or settling, onPageScrolled already moves the indicator; when idle no
			// such calls follow, so the indicator and scroll are set here directly.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPageScrolled(position, 0f);
				scrollToTab(position, 0);
			}
			// Leaves exactly one tab selected, the one at the new position.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(position == i);
			}
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(position);
			}
		}

	}
}
