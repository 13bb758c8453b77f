/*
 * Calls JoyService directly after StubSession.signIn() and checks the codes and beans it returns
 * for joining and supporting joys, paging the joy list, exchanging and drawing awards, and
 * ordering a template's song. Result codes are compared as the strings the service returns, and
 * repeated calls are made on purpose to reach the repeat answers.
 */
package com.belradex.camp.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.CommonParser;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.JoyAward;
import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.android.business.parser.Page;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JoyService against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class JoyServiceTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets a fresh JoyService.
	 */
	private final JoyService joys = new JoyService();

	@Test
	public void joinAndSupportRepeatedAnswer3() throws Exception {
		StubSession.signIn();
		// Joining 105 once gives "0", and the same join again gives "3"; joining joy 107 answers
		// "2".
		assertEquals("0", joys.joinJoy("105", "1").getCode());
		assertEquals("3", joys.joinJoy("105", "1").getCode());
		assertEquals("2", joys.joinJoy("107", "1").getCode());
		assertTrue(joys.joyDetailById("105").getIfJoined());
		assertEquals("0", joys.supportJoy("102").getCode());
		assertEquals("3", joys.supportJoy("102").getCode());
		// After one accepted support and one refused repeat, joy 102 reports 13 supporters.
		assertEquals(13, joys.joyDetailById("102").getSupportCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void joyWithAnImageButNoHomePageImageIsListedAndOpens() throws Exception {
		StubSession.signIn();
		// joy 109, the last of nine, comes with "image" and without "homePageImg" (stubs/data.json)
		List<Joy> second = (List<Joy>) joys.joyList(new Page(2, 5)).get("joyList");
		assertEquals(4, second.size());
		assertEquals(109L, second.get(3).getId());
		assertTrue(((List<Joy>) joys.joyList(new Page(3, 5)).get("joyList")).isEmpty());
		assertEquals("新年许愿", joys.joyDetailById("109").getTitle());
	}

	@Test
	public void awardExchangeAndDrawCallTheirOwnInterfaces() throws Exception {
		StubSession.signIn();
		// The joy is joined before its awards are fetched; the join's own result is not checked
		// here.
		joys.joinJoy("104", "1");
		// joy 104's awards are of type "1": both exchange and draw
		JoyAward award = joys.joyAppConfigByJoy("104", new Page(1, 10)).getJoyAwards().get(0);
		// Exchange and draw each use the award's own URL and parameters; exchange answers with
		// return type "list" and draw with "str".
		CommonParser exchange = joys.joyModelOpt(award.getExchangeURL(), award.getExchangeParams());
		assertEquals("list", exchange.getReturnType());
		assertEquals("兑换成功：充值卡十元", exchange.getMessage());
		CommonParser draw = joys.joyModelOpt(award.getDrawURL(), award.getDrawParams());
		assertEquals("str", draw.getReturnType());
		assertTrue(draw.getMessage(), draw.getMessage().contains("抽中充值卡十元"));
	}

	@Test
	public void aLotteryOnlyAwardDrawsAtItsLotteryScore() throws Exception {
		StubSession.signIn();
		joys.joinJoy("105", "1");
		// joy 105's awards are of type "2": the lottery alone
		JoyAward award = joys.joyAppConfigByJoy("105", new Page(1, 10)).getJoyAwards().get(0);
		// This award draws at a lottery score of "0".
		assertEquals("0", award.getLotteryScore());
		CommonParser draw = joys.joyModelOpt(award.getDrawURL(), award.getDrawParams());
		assertEquals("str", draw.getReturnType());
		assertTrue(draw.getMessage(), draw.getMessage().contains("抽中流量包百兆"));
	}

	@Test
	public void songOfAJoyTemplateOrdersOnce() throws Exception {
		StubSession.signIn();
		JoyAppConfig config = joys.joyAppConfigByJoy("101", new Page(1, 10));
		Music song = config.getJoyMusics().get(1);
		assertEquals("春天里", song.getName());
		// The first order of the song returns "5", and the repeat returns "2".
		assertEquals("5", joys.orderMusic(song.getParams(), song.getAddress()).getCode());
		assertEquals("2", joys.orderMusic(song.getParams(), song.getAddress()).getCode());
	}
}
