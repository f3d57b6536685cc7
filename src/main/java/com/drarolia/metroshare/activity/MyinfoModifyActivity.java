/*
 * Hosts a single MyInfoModifyFragment and swaps fragments in one container on behalf of its
 * fragments. onCreate reads the modify type and an optional openid from the "b" bundle, plus
 * optional source, target and targetID strings from the intent, and passes them to the fragment.
 * It then places the fragment without a back-stack entry. Through the OnFragmentCallback methods,
 * fragments push new screens onto the back stack or pop them off.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.fragment.MyInfoModifyFragment;

public class MyinfoModifyActivity extends BaseFragmentActivity implements
        OnFragmentCallback {
    private static final String TAG = "MyinfoModifyActivity";
    LinearLayout layout;
    private int containerViewId;
    private FragmentManager fm;
    /**
     * Every start and finish method sets this to null, and back presses defer to it only when it
     * is non-null.
     */
    private OnCallback onFragmentBackPressed = null;

    private final String mPageName = getClass().getName();
    private String source = "";
    private String target = "";
    private String targetID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subwaybase);
        fm = getSupportFragmentManager();
        containerViewId = R.id.activity_main_container;
        layout = (LinearLayout) findViewById(containerViewId);

        Intent intent = this.getIntent();
        // The intent must carry a bundle under "b", because getString is called on it without a
        // null check.
        Bundle bundle = intent.getBundleExtra("b");
        String modifyType = bundle.getString("modifytype");
        MyInfoModifyFragment newContent = new MyInfoModifyFragment();
        newContent.setModifyType(modifyType);

        if (bundle.getString("openid") != null) {
            newContent.setOpenID(bundle.getString("openid"));
        }

        if (intent.getStringExtra("source") != null) {
            source = intent.getStringExtra("source");
            newContent.setSource(source);
        }

        if (intent.getStringExtra("target") != null) {
            target = intent.getStringExtra("target");
            newContent.setTarget(target);
        }

        if (intent.getStringExtra("targetID") != null) {
            targetID = intent.getStringExtra("targetID");
            newContent.setTargetID(targetID);
        }
        // Calls the Fragment overload below, not the layout version used above.
        this.setContentView(newContent);
    }

    /**
     * Replaces the container without adding to the back stack, so the first fragment has no entry
     * to pop and Back goes to the activity's own handling.
     */
    protected void setContentView(Fragment newContent) {
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(containerViewId, newContent);

        tran.commit();
    }

    @Override
    public void startFragment(Fragment newCurrentFrag) {

        onFragmentBackPressed = null;
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(containerViewId, newCurrentFrag);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding to the back stack lets finishFragment and the Back key return to the fragment
        // that was replaced.
        tran.addToBackStack(null);
        tran.commit();
    }

    @Override
    public void startFragment(Fragment newCurrentFrag, String back) {

        onFragmentBackPressed = null;
        FragmentTransaction tran = fm.beginTransaction();
        // Here the back argument is used as the fragment's tag, not as a back-stack name.
        tran.replace(containerViewId, newCurrentFrag, back);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tran.addToBackStack(null);
        tran.commit();
    }

    @Override
    public void finishFragment() {
        onFragmentBackPressed = null;
        // popBackStack is asynchronous, so the previous fragment comes back after the pending
        // transactions run.
        fm.popBackStack();
    }

    @Override
    public void finishFragment(int back) {
        onFragmentBackPressed = null;
        // Pops synchronously, once per count. For example, a back of 2 removes two entries, while
        // zero or a negative count pops nothing.
        while (back-- > 0) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        if (onFragmentBackPressed == null) {
            super.onBackPressed();
        } else {
            onFragmentBackPressed.callback();
        }
    }
}
