/*
 * Feeds ShowMySubListParser hand-made replies and checks which rows it keeps and how it fills each
 * bean.
 */
package com.zenlanor.meinvshow.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlanor.meinvshow.bean.ShowMySubBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowMySubListParserTest {

	@Test
	public void readsTheSubscribedAnchorsAndDropsBrokenRows() {
		// Three rows: a complete one, one without roomId and masterNo, and one with only a
		// nickname.
		String json = "{\"code\":\"000000\",\"obj\":[{\"dataList\":["
				+ "{\"nickname\":\"A&amp;B\",\"roomId\":\"301\",\"isLive\":true,\"masterId\":\"11\",\"masterNo\":\"301\",\"masterLevel\":3,\"userImg\":\"u\"},"
				+ "{\"nickname\":\"C\",\"isLive\":true,\"masterId\":\"12\",\"masterLevel\":1,\"userImg\":\"u\"},"
				+ "{\"nickname\":\"broken\"}]}]}";
		ArrayList<ShowMySubBean> list = ShowMySubListParser.parseToData(json);
		// The row with only a nickname is dropped. The row missing roomId and masterNo is kept.
		assertEquals(2, list.size());
		// HTML entities in the nickname are decoded, so A&amp;B reads A&B.
		assertEquals("A&B", list.get(0).nickName);
		assertTrue(list.get(0).isLive);
		assertEquals("(301)", list.get(0).masterNoWithBrackets);
		// live without a room id is not live
		assertFalse(list.get(1).isLive);
		// Without a masterNo, the bracketed form is an empty string rather than empty brackets.
		assertEquals("", list.get(1).masterNoWithBrackets);
	}

	@Test
	public void emptyOrMalformedRepliesGiveNull() {
		assertNull(ShowMySubListParser.parseToData(""));
		// A reply whose obj array is empty also gives null, not an empty list.
		assertNull(ShowMySubListParser.parseToData("{\"obj\":[]}"));
		assertNull(ShowMySubListParser.parseToData("not json"));
	}
}
