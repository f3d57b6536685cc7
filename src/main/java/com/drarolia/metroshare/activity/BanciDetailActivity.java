/*
 * Hosts one BanciDetailFragment filled from the launching intent's extras. The line's direction
 * stations come from the shared MetroLineWebDto list at index lineposition, and are set only when
 * that list is loaded and long enough.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.fragment.BanciDetailFragment;

/**
 * 线路首末班车时间(按方向)
 * extras: lineposition(int), ln, ls, sid, eid
 */
public class BanciDetailActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	private int containerViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;

		Intent intent = getIntent();
		// Defaults to 0, the first line, when the extra is absent.
		int lineposition = intent.getIntExtra("lineposition", 0);
		BanciDetailFragment fragment = new BanciDetailFragment();
		fragment.setLinposition(lineposition);
		fragment.setLn(intent.getStringExtra("ln"));
		fragment.setLs(intent.getStringExtra("ls"));
		fragment.setSid(intent.getStringExtra("sid"));
		fragment.setEid(intent.getStringExtra("eid"));
		// The size check keeps the index in range; e.g. lineposition 3 with two loaded lines
		// leaves the stations unset.
		if (MetroLineWebDto.getMetroLineWebDtoList() != null && MetroLineWebDto.getMetroLineWebDtoList().size() > lineposition) {
			fragment.setList_s(MetroLineWebDto.getMetroLineWebDtoList().get(lineposition).getDirectionStations());
		}
		setContentView(fragment);
	}

	/**
	 * Overload taking a fragment: replace puts it in the container without adding it to the back
	 * stack.
	 */
	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}
}
