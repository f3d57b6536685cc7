/*
 * Hosts a single PointMallFragment. onCreate inflates the shared base layout, records the fragment
 * manager and container id, then commits a transaction that puts the fragment into that container.
 */
package com.drarolia.metroshare.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.fragment.PointMallFragment;

/**
 * 积分商城
 * extras: target(MYPOINT_FRAGMENT，调用方都传同一个值)
 */
public class PointMallActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	private int containerViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;

		setContentView(new PointMallFragment());
	}

	/**
	 * Reads fm and containerViewId, so it must run after onCreate sets them. Replace swaps out any
	 * fragment already in the container instead of stacking another.
	 */
	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}
}
