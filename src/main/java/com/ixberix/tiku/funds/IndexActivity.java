/*
 * Hosts one fragment picked by the short code that start puts under "KEY"; createFragment maps
 * codes 1 to 6 to fragments and any other code to null.
 */
package com.ixberix.tiku.funds;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.account.fragment.WeixinCodeFragment;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.index.page.CountDownFragment;
import com.belrefen.index.page.IndexFragmentH;
import com.belrefen.index.page.SysDetailFragment;
import com.belrefen.index.page.SysInfoFragment;
import com.belrefen.index.page.ZixunDetailFragment;

public class IndexActivity extends AbsFragmentActivity {

	public final static void start(Activity ctx, short flag) {
		Intent intent = new Intent();
		// The code is the only extra; unlike CustomDialogActivity, this start takes no bundle and
		// keeps the default transition.
		intent.putExtra("KEY", flag);
		intent.setClass(ctx, IndexActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected Fragment createFragment(short ref) {
		Fragment f = null;
		switch (ref) {
		case 1:
			f = new CountDownFragment();
			break;
		case 2:
			f = new IndexFragmentH();
			break;
		case 3:
			f = new ZixunDetailFragment();
			break;
		case 4:
			f = new SysInfoFragment();
			break;
		case 5:
			f = new SysDetailFragment();
			break;
		case 6:
			f = new WeixinCodeFragment();
			break;
		}
		return f;
	}
}
