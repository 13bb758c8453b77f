/*
 * Walks XListView through its paging. Reaching the footer calls onLoadMore once, and after
 * stopLoadMore a footer click starts the next load. After setNoMoreDataState(true) the footer
 * shows the no-more-data view and hides its content, and neither a click nor scrolling to the end
 * loads again. An outside OnScrollListener is also set, to check that scroll events still reach
 * it.
 */
package com.belradex.camp.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.belradex.camp.android.R;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void loadsPagesThroughItsListenerUntilNoMoreData() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final XListView list = new XListView(a);
		final ArrayAdapter<String> rows = new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1);
		// One-element arrays so the anonymous listeners can count into them.
		final int[] loads = { 0 }, scrolls = { 0 };
		// 20 rows go in before setAdapter, so the list starts with one page.
		addPage(rows);
		list.setAdapter(rows);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				scrolls[0]++;
			}
		});
		// Turns on the footer loading that the rest of the test exercises.
		list.setPullLoadEnable(true);
		a.setContentView(list);
		// Idling the main looper lets the list lay itself out before any scrolling.
		ShadowLooper.idleMainLooper();

		// rows.getCount() is one past the last row, which selects the footer.
		list.setSelection(rows.getCount()); // scrolled down to the footer
		ShadowLooper.idleMainLooper();
		assertEquals(1, loads[0]);
		assertTrue(scrolls[0] > 0);
		addPage(rows); // the page arrives, as the screens deliver it
		// Ends the running load so a later footer click can start another.
		list.stopLoadMore();

		// The clickable footer is the parent of its content view.
		View footer = (View) list.findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		assertEquals(2, loads[0]);
		list.setNoMoreDataState(true); // a short last page
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_nomoredata).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		footer.performClick();
		list.setSelection(rows.getCount());
		ShadowLooper.idleMainLooper();
		// Still 2: with no more data, both the click and the scroll to the end were ignored.
		assertEquals(2, loads[0]);
	}

	private static void addPage(ArrayAdapter<String> rows) {
		for (int i = 0; i < 20; i++) {
			rows.add("row " + rows.getCount());
		}
	}
}
