/*
 * Hosts a single fragment in one container and also navigates between fragments for the fragments
 * it hosts. On creation, the "target" intent extra picks the first fragment and fills it from
 * further extras; that fragment is placed without a back-stack entry. Later fragments come in
 * through startFragment, which records each one on the back stack, and they leave through
 * finishFragment. A fragment can register a callback that takes over the back button, and every
 * navigation call clears it. The most recently created activity is also reachable through a public
 * static field, together with its handler.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.fragment.ADcouponFragment;
import com.drarolia.metroshare.fragment.BaozhanBluetoothFragment;
import com.drarolia.metroshare.fragment.MerchantIndexFragment;
import com.drarolia.metroshare.fragment.SkuFragment;
import com.drarolia.metroshare.fragment.TasksFragment;
import com.drarolia.metroshare.fragment.TulingMessageInfoFragment;
import com.drarolia.metroshare.fragment.wallet.WalletAddressFragment;
import com.drarolia.metroshare.fragment.wallet.WalletCreateFragment;
import com.drarolia.metroshare.fragment.wallet.WalletSendFragment;
import com.drarolia.metroshare.fragment.wallet.WalletUpdateNameFragment;

public class MerchantIndexActivity extends BaseFragmentActivity implements OnFragmentCallback {

	LinearLayout layout;
	private static final String TAG = "MerchantIndexActivity";
	public static MerchantIndexActivity instance;
	private FragmentManager fm;
	private int containerViewId;
	/**
	 * When set, back presses go to this callback instead of the default handling. It is reset on
	 * every startFragment and finishFragment call, so a callback registered by one fragment does
	 * not carry over to the next.
	 */
	private OnCallback onFragmentBackPressed = null;
	/**
	 * Request code for onActivityResult; a result carrying it makes the tasks fragment reload its
	 * tasks.
	 */
	public static final int ACTIVITY_RESULT_CODE_TASKS = 1;
	public static final String SUBWAYBUNDLE = "subwayBundle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		// Each new creation overwrites the static reference, so it always points to the latest
		// instance.
		instance = this;
		Intent intent = null;

		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;
		layout = (LinearLayout) findViewById(containerViewId);
		// 获取目标
		intent = getIntent();
		// If the extra is absent, or matches none of the branches below, no fragment is placed and
		// the container stays empty.
		if (intent.getStringExtra("target") != null) {
			target = intent.getStringExtra("target");
			mPageName = target;
			if (target.equals(SystemConfig.ACTIVITY_MERCHANT_INDEX)) {
				MerchantIndexFragment merchantIndex = new MerchantIndexFragment();
				merchantIndex.setMerchantID(intent.getStringExtra("merchantID"));
				// The first fragment goes in through the overload without a back stack, so
				// pressing back here leaves the activity instead of revealing an empty container.
				setContentView(merchantIndex);
			} else if (target.equals(SystemConfig.ACTIVITY_BAOZHAN)) {
				BaozhanBluetoothFragment baozhanBluetoothFragment = new BaozhanBluetoothFragment();
				setContentView(baozhanBluetoothFragment);
			} else if (target.equals(SystemConfig.TASKS_FRAGMENT)) {
				tasksfragment = new TasksFragment();
				setContentView(tasksfragment);
			} else if (target.equals(SystemConfig.ADCOUPON_FRAGMENT)) {
				ADcouponFragment adcouponFragment = new ADcouponFragment();
				// The sid is written to a static field of the fragment class, not to this
				// instance, so every instance of that class sees it.
				ADcouponFragment.sid = intent.getStringExtra("sid");
				setContentView(adcouponFragment);
			} // 查看tuling消息
			else if (target.equals(SystemConfig.TULINGINFO_FRAGMENT)) {

				TulingMessageInfoFragment fragment = new TulingMessageInfoFragment();
				// A missing "position" extra falls back to 0.
				fragment.setMposition(intent.getIntExtra("position", 0));
				setContentView(fragment);
			} else if (target.equals("WalletCreateFragment")) {
				WalletCreateFragment createFragment = new WalletCreateFragment();
				// A missing "action" extra falls back to 0.
				int walletaction = intent.getIntExtra("action", 0);
				createFragment.setWords(intent.getStringExtra("words"));
				createFragment.setWalletaction(walletaction);
				setContentView(createFragment);
			} else if (target.equals("WalletUpdateNameFragment")) {
				WalletUpdateNameFragment f = new WalletUpdateNameFragment();
				setContentView(f);
			} else if (target.equals("WalletSendFragment")) {
				WalletSendFragment f = new WalletSendFragment();
				setContentView(f);
			} else if (target.equals("WalletAddressFragment")) {
				WalletAddressFragment f = new WalletAddressFragment();
				f.setAddress(intent.getStringExtra("address"));
				setContentView(f);
			}
		}

		// Message code 0 re-runs onResume on the stored SKU fragment if one is set; all other
		// codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if (skufragment != null) {
							skufragment.onResume();
						}
						break;
				}
			}
		};
	}

	public Handler handler;
	TasksFragment tasksfragment;
	SkuFragment skufragment;
	private String target;// 页面所对应的标识
	private String mPageName = "";

	/**
	 * 接收传送参数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTIVITY_RESULT_CODE_TASKS:
				// This relies on the TASKS_FRAGMENT branch in onCreate having stored the tasks
				// fragment.
				tasksfragment.getTasks();

				break;
		}
	}

	public void setOnFragmentBackPressed(OnCallback callback) {
		onFragmentBackPressed = callback;
	}

	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}

	@Override
	public void startFragment(Fragment fragment) {
		// 初始化onFragmentBackPressed值
		onFragmentBackPressed = null;

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// A null back-stack name makes each call one unnamed entry, so a single pop returns to the
		// previous fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void startFragment(Fragment fragment, String tag) {
		// 初始化onFragmentBackPressed值
		onFragmentBackPressed = null;

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void finishFragment() {
		// 初始化onFragmentBackPressed值
		onFragmentBackPressed = null;

		// This pop is asynchronous, so it takes effect only after the fragment manager runs its
		// pending work.
		fm.popBackStack();
	}

	@Override
	public void finishFragment(int n) {
		// 初始化onFragmentBackPressed值
		onFragmentBackPressed = null;

		// The immediate pop completes each step before the next one starts. For example, n = 2
		// removes the two newest entries, and n <= 0 pops nothing.
		for (int i = 0; i < n; i++) {
			fm.popBackStackImmediate();
		}
	}

	@Override
	public void onBackPressed() {
		// With no callback, the default back handling pops the back stack first and otherwise
		// finishes the activity.
		if (onFragmentBackPressed == null) {
			super.onBackPressed();
		} else {
			onFragmentBackPressed.callback();
		}
	}
}
