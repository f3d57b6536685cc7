/*
 * Hosts one ZhantaiFragment in a container view and passes it the station id, name and source
 * screen. These come from intent extras, or an ExpressBundle's "sid" and "sname" params when it is
 * opened through a URI. Through OnFragmentCallback it lets hosted fragments push replacements onto
 * the back stack and pop them.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.fragment.ZhantaiFragment;

import java.util.Map;

public class ZhantaiActivity extends BaseFragmentActivity implements OnFragmentCallback {
	private static final String TAG = "ZhantaiActivity";

	/**
	 * Cleared on every push or pop, so a back handler never outlives a fragment change.
	 */
	private OnCallback onFragmentBackPressed = null;

	private FragmentManager fm;
	private int containerViewId;
	 LinearLayout layout;

	private String target;
	private final String mPageName = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = R.layout.activity_subwaybase;
		setContentView(layoutId);
  
		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;
		layout = (LinearLayout) findViewById(containerViewId);

		// These empty defaults are overwritten by getStringExtra, which yields null for any extra
		// the intent lacks.
		String sid = "";//页面传进来的参数
		String stationName = "";
		String sourceActivity = "";//调用此页面的页面
		Intent it = getIntent();
		sid = it.getStringExtra("sid");
		stationName = it.getStringExtra("stationName");
		sourceActivity = it.getStringExtra("sourceActivity");
		//通过URI打开此页面
		ExpressBundle expressBundle = (ExpressBundle) it.getSerializableExtra("expressBundle");
		// ExpressBundle values override the extras only when present; sourceActivity always comes
		// from the plain extra.
		if(expressBundle!=null){
			Map<String,Object> map = expressBundle.params;
			if(map.get("sid")!=null){
				sid = map.get("sid").toString() ;
			}
			if(map.get("sname")!=null){
				stationName = map.get("sname").toString() ;
			}
		}
		
		ZhantaiFragment zhantaiFragment = new ZhantaiFragment();
		zhantaiFragment.setSid(sid);
		zhantaiFragment.setStationName(stationName);
		
		zhantaiFragment.setSourceActivity(sourceActivity);
        // Resolves to the Fragment overload below, not Activity.setContentView.
        setContentView(zhantaiFragment);
		
		

	}


	/**
	 * Replaces without adding to the back stack, so this first fragment is the base and Back from
	 * it leaves the activity.
	 */
	protected void setContentView(android.support.v4.app.Fragment fragment) {
		FragmentTransaction activityFragmentTransaction = fm.beginTransaction();
		activityFragmentTransaction.replace(containerViewId, fragment);
		activityFragmentTransaction.commit();
	}

	/**
	 * Pushes the fragment with an open transition; the unnamed back stack entry lets Back or
	 * finishFragment return to the previous one.
	 */
	@Override
	public void startFragment(android.support.v4.app.Fragment fragment) {
		onFragmentBackPressed = null;
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(containerViewId, fragment);
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void startFragment(android.support.v4.app.Fragment fragment,
			String backStateName) {
		onFragmentBackPressed = null;
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// backStateName becomes the fragment's tag, while the back stack entry itself stays
		// unnamed.
		fragmentTransaction.replace(containerViewId, fragment, backStateName);
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void finishFragment() {
		onFragmentBackPressed = null;
		// popBackStack is asynchronous; the previous fragment returns on the next frame.
		fm.popBackStack();
	}


	@Override
	public void finishFragment(int levels) {
		onFragmentBackPressed = null;
		// Each iteration pops one entry synchronously, so 2 removes two fragments at once, and
		// zero or a negative count pops nothing.
		for (; levels > 0; levels--) {
			fm.popBackStackImmediate();
		}
	}



}
