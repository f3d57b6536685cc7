/*
 * Hosts a stack of fragments in one container, starting with a FanganFragment built from the
 * "ssid" and "esid" extras of the launching intent. Later fragments replace the current one and go
 * onto the back stack, and they leave it again when the stack is popped. A back press goes to a
 * stored callback when one is held and to default handling otherwise, and every start or finish
 * call clears that callback. The most recently created instance is kept in a static field.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.fragment.FanganFragment;

public class FanganActivity extends FragmentActivity implements
        OnFragmentCallback {
    LinearLayout layout;
    private static final String TAG = "FanganActivity";

    private FragmentManager fm;

    private int containerViewId;
    private String target;
    private OnCallback onFragmentBackPressed = null;
    private final String mPageName = this.getClass().getName();
    /**
     * Set at the end of onCreate, so it points at the latest instance that finished creating.
     */
    public static FanganActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subwaybase);
        fm = getSupportFragmentManager();
        // Must be set before the first fragment is placed, because every transaction replaces into
        // this container.
        containerViewId = R.id.activity_main_container;

        Intent intent = getIntent();

        String ssid = intent.getStringExtra("ssid");
        String esid = intent.getStringExtra("esid");
        FanganFragment lFanganFragment = new FanganFragment();
        lFanganFragment.setSsid(ssid);
        lFanganFragment.setEsid(esid);

        setContentView(lFanganFragment);
        instance = this;
    }

    /**
     * Overload taking a Fragment: it replaces the container content without adding to the back
     * stack, so this first fragment is the base, and a back press from it falls through to closing
     * the activity.
     */
    protected void setContentView(Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerViewId, fragment);
        ft.commit();
    }

    @Override
    public void startFragment(Fragment fragment) {
        onFragmentBackPressed = null;
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerViewId, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding to the back stack lets finishFragment or the system back press restore the
        // previous fragment.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void startFragment(Fragment fragment, String title) {
        onFragmentBackPressed = null;
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerViewId, fragment, title);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void finishFragment() {
        onFragmentBackPressed = null;
        // Schedules a single pop asynchronously, so the change shows after the current message is
        // handled.
        fm.popBackStack();
    }

    @Override
    public void finishFragment(int count) {
        onFragmentBackPressed = null;
        // Pops count entries one at a time with immediate execution; a count of zero or less pops
        // nothing.
        for (int i = count; i > 0; i--) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        // With no callback held, the default behaviour pops the fragment back stack or, when it is
        // empty, finishes the activity.
        if (onFragmentBackPressed == null) {
            super.onBackPressed();
        } else {
            onFragmentBackPressed.callback();
        }
    }// end onBackPressed()


}
