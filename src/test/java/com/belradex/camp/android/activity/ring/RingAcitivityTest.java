/*
 * Checks RingAcitivity for a signed-in StubSession. A search fills the adapter, and its first ring
 * is previewed through the adapter's player, then paused. Ordering it twice gives a success toast
 * and then an already-ordered toast. The second test checks that the search field keeps at most
 * fifteen characters. Robolectric's ShadowMediaPlayer needs media info for the ring's address
 * before playback can start.
 */
package com.belradex.camp.android.activity.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.adapter.RingAdapter;
import com.belradex.camp.android.business.beans.PlayerMusic;

@RunWith(RobolectricTestRunner.class)
public class RingAcitivityTest {

	@Test
	public void searchPreviewAndOrderARing() throws Exception {
		StubSession.signIn();
		RingAcitivity a = Robolectric.buildActivity(RingAcitivity.class).setup().get();
		StubSession.settle();
		EditText edit = (EditText) a.findViewById(R.id.sj_edit);
		// The hint is filled from the first recommendation loaded at start.
		assertTrue(edit.getHint().length() > 0); // the first recommendation

		edit.setText("hello");
		a.findViewById(R.id.sj_search).performClick();
		StubSession.settle();
		assertEquals("共搜索到2首铃音", ((TextView) a.findViewById(R.id.search_total)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.sj_list);
		RingAdapter rings = (RingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rings.getCount());
		PlayerMusic hello = (PlayerMusic) rings.getItem(0);
		assertEquals("Hello", hello.getMusic().getName());

		// The media info registers a 30000 ms duration with no preparation delay for the ring's
		// address, so the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hello.getMusic().getAddress()),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		View row = rings.getView(0, null, list);
		row.findViewById(R.id.music_img).performClick();
		// Playback starts asynchronously, so the status is polled up to 200 times at 20 ms, about
		// four seconds.
		for (int i = 0; i < 200 && hello.getStatus() != PlayerMusic.STATUS_PLAYING; i++) {
			Thread.sleep(20);
		}
		assertEquals(PlayerMusic.STATUS_PLAYING, hello.getStatus());
		assertEquals(DataSource.toDataSource(hello.getMusic().getAddress()), shadowOf(rings.getPlayer()).getDataSource());
		// Passing the earlier row as the convertView rebinds the same ring; the second tap stops
		// playback.
		rings.getView(0, row, list).findViewById(R.id.music_img).performClick();
		assertFalse(rings.getPlayer().isPlaying());

		order(a, rings, row);
		assertEquals(a.getString(R.string.prompt_ring_success), ShadowToast.getTextOfLatestToast());
		order(a, rings, row);
		assertEquals(a.getString(R.string.prompt_ring_ordered), ShadowToast.getTextOfLatestToast());
	}

	private static void order(RingAcitivity a, RingAdapter rings, View row) {
		// The row is reused as the convertView, with no parent, so the same ring's order button is
		// tapped.
		rings.getView(0, row, null).findViewById(R.id.music_download).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the ring and its fee before the positive button orders it.
		assertEquals("确定订购铃音《Hello》吗？资费2.0元", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubSession.settle();
	}

	@Test
	public void aSixteenthCharacterInTheSearchIsDropped() {
		StubSession.signIn();
		RingAcitivity a = Robolectric.buildActivity(RingAcitivity.class).setup().get();
		StubSession.settle();
		EditText edit = (EditText) a.findViewById(R.id.sj_edit);
		// The field is filled to fifteen characters with the cursor at the end before a sixteenth
		// is inserted.
		edit.setText("123456789012345");
		edit.setSelection(15);
		edit.getText().insert(15, "6");
		// The inserted character is dropped, the cursor stays at 15 and the limit toast is shown.
		assertEquals("123456789012345", edit.getText().toString());
		assertEquals(15, edit.getSelectionStart());
		assertEquals(a.getString(R.string.ring_limit), ShadowToast.getTextOfLatestToast());
	}
}
