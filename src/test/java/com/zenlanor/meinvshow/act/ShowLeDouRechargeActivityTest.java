/*
 * Signs a user in and asks to exchange 51 beans, one more than the 50 the user holds. It expects
 * the refusal toast, and expects the server's bean and coin balances (50 and 1000) to stay
 * unchanged.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenlanor.meinvshow.R;
import com.zenlanor.stub.Store;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowLeDouRechargeActivityTest {

	@Test
	public void refusesMoreBeansThanTheUserHas() {
		SignIn me = MyPages.signIn();
		ShowLeDouRechargeActivity act = MyPages.start(ShowLeDouRechargeActivity.class);
		((EditText) act.findViewById(R.id.et_ledou_count)).setText("51");
		MyPages.click(act.findViewById(R.id.tv_exchange));
		Wait.until("the refusal", () -> ShadowToast.showedToast("乐豆不足"));
		// Both balances still hold their starting values, so the refused request changed nothing
		// on the server.
		assertEquals(50, Store.get().user(me.uid).jindou);
		assertEquals(1000, Store.get().user(me.uid).jinbi);
	}
}
