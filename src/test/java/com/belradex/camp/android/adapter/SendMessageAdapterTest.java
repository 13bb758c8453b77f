/*
 * Opens JoyDetailActivity for joy 102, switches to its join tab, and checks that a row of the
 * enroll list sends its text as an SMS to its number through the default SmsManager. The send goes
 * through a confirmation dialog whose ad_ok button triggers it. Robolectric's ShadowSmsManager
 * records the multipart message, and a sendmsg_success toast follows.
 */
package com.belradex.camp.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.joy.JoyDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class SendMessageAdapterTest {

	@Test
	public void aRowSendsItsTextToItsNumber() {
		StubSession.signIn();
		// the host has no SMS service to name the SIM: the default manager gets the first
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		JoyDetailActivity a = Robolectric.buildActivity(JoyDetailActivity.class, new Intent().putExtra("joyId", 102L))
				.setup().get();
		StubSession.settle();
		a.findViewById(R.id.jd_join).performClick(); // the join tab of an SMS joy (template 1)
		StubSession.settle();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.enrollList);
		// Row 1 is built straight from the adapter; its label reads HL, the text that must be
		// sent.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("HL", ((TextView) row.findViewById(R.id.sendMessage_item_txt)).getText().toString());
		row.findViewById(R.id.sendMessage_item_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ad_ok).performClick();
		// The send is recorded as multipart, so the text comes back as a list of parts; HL fits in
		// a single part.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("10658001", sent.getDestinationAddress());
		assertEquals(Arrays.asList("HL"), sent.getParts());
		assertEquals(a.getString(R.string.sendmsg_success), ShadowToast.getTextOfLatestToast());
	}
}
