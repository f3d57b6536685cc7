package com.drarolia.metroshare.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.fragment.wallet.WalletSendFragment;

/**
 * 钱包转账
 * extras: obj(MetroWallet)，address(地址簿选择)，scanResult("收款地址_金额"，重发)
 */
public class WalletSendActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	private int containerViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;

		Intent intent = getIntent();
		String address = intent.getStringExtra("address");
		if (address == null && intent.getStringExtra("scanResult") != null) {
			address = intent.getStringExtra("scanResult").split("_")[0];
		}
		WalletSendFragment fragment = new WalletSendFragment();
		fragment.setAddress(address);
		setContentView(fragment);
	}

	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}
}
