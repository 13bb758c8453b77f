/*
 * Opens JoyDetailActivity with a "joyId" extra and settles before asserting. joinTab also clicks
 * jd_join to show the joy's enrollment template. rotateMenu clicks a menu button and advances the
 * main looper 1.5 seconds for its animation. count, row, button and dialogText read adapter sizes,
 * built rows, buttons found by label and the latest dialog's ad_num text. Joys 104 and 105 are
 * joined through JoyService first where a test needs a joined user.
 */
package com.belradex.camp.android.activity.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.stubs.TestServer;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoyDetailActivityTest {

	@Test
	public void joiningOpensTheJoinTabAndASecondJoinIsRefused() {
		StubSession.signIn();
		JoyDetailActivity a = open(104);
		// Joining shows the success toast and the join tab's list with one row.
		rotateMenu(a, R.id.join);
		assertEquals(a.getString(R.string.joinjoy_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(a, R.id.enroll_4_list));

		// A second join of the same joy is answered with the repeat toast.
		rotateMenu(a, R.id.join);
		assertEquals(a.getString(R.string.joinjoy_repeat), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supportingCountsOneMore() {
		StubSession.signIn();
		JoyDetailActivity a = open(102);
		rotateMenu(a, R.id.support);
		assertEquals(a.getString(R.string.support_success), ShadowToast.getTextOfLatestToast());
		// After support, the indicator shows the server's count.
		assertEquals("13", ((TextView) a.findViewById(R.id.jd_img_indicator)).getText().toString());
	}

	@Test
	public void theJoinTabShowsEachTemplateOfTheServersConfig() throws Exception {
		StubSession.signIn();
		// These joins go straight through JoyService, so the tabs for 104 and 105 below open for a
		// user who has already joined.
		new JoyService().joinJoy("104", "1");
		new JoyService().joinJoy("105", "1");
		JoyDetailActivity a = joinTab(106);
		// The button is found by its exact label anywhere in jd_content.
		button(a.findViewById(R.id.jd_content), "签到").performClick();
		StubSession.settle();
		assertTrue(dialogText().startsWith("签到成功"));

		assertEquals(2, count(joinTab(102), R.id.enrollList));
		// The list holds one more row than the two counted here.
		assertEquals(2, count(joinTab(101), R.id.enroll_3_list) - 1);
		a = joinTab(104);
		assertEquals(1, count(a, R.id.enroll_4_list));
		assertEquals(2, count(a, R.id.enroll_4_grid));
		a = joinTab(105);
		assertEquals(2, count(a, R.id.enroll_5_grid1));
		assertEquals(2, count(a, R.id.enroll_5_grid2));

		a = joinTab(103);
		assertEquals(3, count(a, R.id.enroll_2_grid));
		// The subscriber id set here must come back as "imsi" in the download record checked
		// below.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		// The first grid row's button opens a dialog, and its ad_ok confirms the download.
		row(a, R.id.enroll_2_grid, 0).findViewById(R.id.e2i_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ad_ok).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.download_add_success), ShadowToast.getTextOfLatestToast());
		// TestServer keeps one record per download request under "mmDownloads".
		JSONArray loads = TestServer.records("mmDownloads");
		assertEquals(1, loads.length());
		assertEquals(301, loads.getJSONObject(0).getLong("appId"));
		assertEquals("460001234567890", loads.getJSONObject(0).getString("imsi"));
	}

	@Test
	public void anExchangeShowsTheReturnedTable() throws Exception {
		StubSession.signIn();
		new JoyService().joinJoy("104", "1");
		JoyDetailActivity a = joinTab(104);
		// A grid item is selected first, then the reward is claimed with it.
		row(a, R.id.enroll_4_grid, 0).findViewById(R.id.e4i_img).performClick();
		a.findViewById(R.id.enroll_4_point_reward).performClick();
		StubSession.settle();
		assertTrue(dialogText().startsWith("充值卡十元 兑奖 "));

		// the template's "my awards" button answers with the same table, a row per award
		button(a.findViewById(R.id.jd_content), "我的奖品").performClick();
		StubSession.settle();
		// The first child of the latest dialog's content view is the table; the award name is read
		// from the row at position 1.
		ListView table = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getChildAt(0);
		View award = table.getAdapter().getView(1, null, table);
		assertEquals("充值卡十元", ((TextView) ((ViewGroup) award).getChildAt(0)).getText().toString());
	}

	@Test
	public void aJoyWithoutAnAwardListShowsItsIntroAndRules() {
		StubSession.signIn();
		JoyDetailActivity a = open(107); // its record has no awards, so its detail comes without an award list
		ViewGroup content = (ViewGroup) a.findViewById(R.id.jd_content);
		assertEquals(3, content.getChildCount()); // the time, how to take part and the joy's rule
		a.findViewById(R.id.jd_rule).performClick();
		assertEquals(3, content.getChildCount()); // the time, the reward arrangement and the rule details
	}

	private static JoyDetailActivity open(long joyId) {
		Intent i = new Intent().putExtra("joyId", joyId);
		JoyDetailActivity a = Robolectric.buildActivity(JoyDetailActivity.class, i).setup().get();
		StubSession.settle();
		return a;
	}

	private static JoyDetailActivity joinTab(long joyId) {
		JoyDetailActivity a = open(joyId);
		a.findViewById(R.id.jd_join).performClick();
		StubSession.settle();
		return a;
	}

	/** Taps a button of the rotate menu and lets its animation end. */
	private static void rotateMenu(JoyDetailActivity a, int id) {
		a.findViewById(id).performClick();
		// Advancing the main looper clock by 1.5 seconds runs the animation's delayed callbacks,
		// and settle then waits for the request they start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		StubSession.settle();
	}

	private static int count(JoyDetailActivity a, int id) {
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	private static View row(JoyDetailActivity a, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The search is depth-first and matches a Button only by its exact text. It returns null when
	 * no button has that label.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ad_num)).getText().toString();
	}
}
