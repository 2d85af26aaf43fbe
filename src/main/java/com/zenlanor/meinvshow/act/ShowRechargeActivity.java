/*
 * Hosts the shop recharge fragment in a single container, adding it only on a fresh start so that
 * recreation does not stack a second copy. startPage opens this screen through PageCtrl with no
 * extras.
 */
package com.zenlanor.meinvshow.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.fragment.ShowShopRechargeFragment;
import com.zenlanor.meinvshow.logic.PageCtrl;

/**
 * Recharge: hosts ShowShopRechargeFragment, whose back button closes this screen.
 */
public class ShowRechargeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_pay_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, ShowShopRechargeFragment.newInstance()).commit();
		}
	}

	public static void startPage(Context from, boolean finish) {
		// finish is passed to PageCtrl unchanged, along with null for both remaining arguments.
		PageCtrl.start(from, ShowRechargeActivity.class, finish, null, null);
	}
}
