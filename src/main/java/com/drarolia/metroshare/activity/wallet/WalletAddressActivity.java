/*
 * Hosts a WalletAddressFragment for a receiving address. onCreate inflates the shared base layout,
 * hands the address extra to a new fragment and commits that fragment into the container.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.fragment.wallet.WalletAddressFragment;

/**
 * 钱包收款地址
 * extras: target("WalletAddressFragment"), address
 */
public class WalletAddressActivity extends BaseFragmentActivity {

    private FragmentManager fm;
    private int containerViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subwaybase);
        fm = getSupportFragmentManager();
        containerViewId = R.id.activity_main_container;

        Intent intent = getIntent();
        WalletAddressFragment fragment = new WalletAddressFragment();
        // The address is set before the fragment is committed. If the extra is absent, the
        // fragment receives null.
        fragment.setAddress(intent.getStringExtra("address"));
        setContentView(fragment);
    }

    /**
     * Relies on fm and containerViewId set earlier in onCreate; replace drops any fragment already
     * shown.
     */
    protected void setContentView(Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerViewId, fragment);
        ft.commit();
    }
}
