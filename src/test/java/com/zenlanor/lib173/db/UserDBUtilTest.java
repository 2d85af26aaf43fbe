/*
 * Walks UserDBUtil through sign-in, a token refresh, a second user's sign-in, profile updates and
 * sign-out, checking after each step which signed-in user and which show profile it returns.
 */
package com.zenlanor.lib173.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDBUtilTest {

	/**
	 * A signed-in passport row: username is "name" plus the uid and islogin is "1".
	 */
	private static PPUserBean ppUser(String uid, String ppinf) {
		PPUserBean bean = new PPUserBean();
		bean.setUid(uid);
		bean.setUsername("name" + uid);
		bean.setPpinf(ppinf);
		bean.setPpmdig("m");
		bean.setPprdig("r");
		bean.setIslogin("1");
		return bean;
	}

	private static ShowUserBean showUser(String userId, String jinbi) throws Exception {
		// A show profile built from reply JSON, with the coins in jinbi.
		return ShowUserBean.createFromJSON(new JSONObject().put("userId", userId).put("userName", "秀" + userId)
				.put("jinbi", jinbi).put("fanLevel", "4"));
	}

	@Test
	public void signInReplaceAndSignOut() throws Exception {
		// the show profile is stored before the sign-in (as the login does) but shows only once signed in
		UserDBUtil.addShowUser(showUser("7", "100"));
		assertNull(UserDBUtil.getLoginShowUser());
		UserDBUtil.addUser(ppUser("7", "t1"));
		assertEquals("100", UserDBUtil.getLoginShowUser().getJinbi());
		assertEquals("秀7", UserDBUtil.getLoginShowUser().getUserName());

		// new tokens for the same uid replace its row; another user signs the first one out
		UserDBUtil.addUser(ppUser("7", "t2"));
		assertEquals("t2", UserDBUtil.getLoginedUser().getPpinf());
		UserDBUtil.addUser(ppUser("8", "t3"));
		// Adding uid 8 makes it the signed-in user and removes uid 7's row, so 7 no longer
		// resolves.
		assertEquals("8", UserDBUtil.getLoginedUser().getUid());
		assertNull(UserDBUtil.getLoginedUserByUid("7"));
		assertEquals("name8", UserDBUtil.getLoginedUserByUid("8").getUsername());

		// a reply's profile replaces the stored one; a reply without one changes nothing
		UserDBUtil.addOrReplaceShowUser(showUser("8", "55"));
		// A null profile is ignored, so the 55 coins from the line above remain.
		UserDBUtil.addOrReplaceShowUser(null);
		assertEquals("8", UserDBUtil.getLoginShowUser().getUserId());
		assertEquals("55", UserDBUtil.getLoginShowUser().getJinbi());

		UserDBUtil.logoutUser();
		assertNull(UserDBUtil.getLoginedUser());
		assertNull(UserDBUtil.getLoginedUserByUid("8"));
		// signing in again does not bring the old profile back
		UserDBUtil.addUser(ppUser("8", "t4"));
		// The profile was cleared with the sign-out, so a fresh sign-in of the same uid has none
		// until one is stored again.
		assertNull(UserDBUtil.getLoginShowUser());
	}
}
