/*
 * Hosts a single TulingFragment. onCreate inflates the shared base layout, records the fragment
 * manager and container id, then commits a replace transaction with the new fragment.
 */
package com.drarolia.metroshare.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.fragment.TulingFragment;

/**
 * 聊机(图灵机器人)
 */
public class TulingActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	private int containerViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;

		setContentView(new TulingFragment());
	}

	/**
	 * Must run after onCreate sets fm and containerViewId; replace drops any fragment already in
	 * the container.
	 */
	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}
}
