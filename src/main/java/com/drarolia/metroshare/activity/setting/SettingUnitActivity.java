/*
 * Lets the user pick a currency unit from a fixed two-item list and commit it with the top-bar
 * save button. The pending choice lives in the static newunit. It is seeded from
 * SystemConfig.currencyUnit on creation and overwritten by each row tap. SystemConfig changes only
 * on save, so leaving through the back button discards the choice. Saving also persists the unit,
 * clears HomeFragment.address and raises WalletActivity.backformUnit before finishing.
 */
package com.drarolia.metroshare.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.adapter.SettingUnitAdapter;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.fragment.HomeFragment;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.ArrayList;

public class SettingUnitActivity extends BaseFragmentActivity {

    private SettingUnitActivity mainActivity ;
    ListView list_rate;
    SettingUnitAdapter adapter;
    ArrayList<String> list;
    public static String newunit;
    String title;
   
    int currentlanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the language-settings layout; only the top bar text and the list contents differ.
        setContentView(R.layout.activity_setting_language);
        mainActivity = this;
        currentlanguage = SystemConfig.appLanguage;//当前语言
        // Starting from the stored unit means that saving without tapping a row writes back the
        // same value.
        newunit = SystemConfig.currencyUnit;
        title = getString(R.string.sys_unit);
        TextView topbar_title =  findViewById(R.id.topbar_title);
        TextView topbar_text =  findViewById(R.id.topbar_save);
        topbar_title.setText(title);
        topbar_text.setText(getString(R.string.wallet_save));
        topbar_text.setVisibility(View.VISIBLE);
        LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
        topbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.finish();
            }
        });
        topbar_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new unit is copied into SystemConfig before saveCurrencyUnit runs, because
                // that call receives only the activity and not the value.
                SystemConfig.currencyUnit = newunit;
                HomeFragment.address = "";
                NativeDataService.getInstance().saveCurrencyUnit(mainActivity);
                WalletActivity.backformUnit = true;
                Waiter.alertErrorMessage(getString(R.string.change_success), mainActivity);
                finish();
            }
        });


        list = new ArrayList<>();
        list.add("CNY");
        list.add("USD");

        list_rate = (ListView)findViewById(R.id.list_rate);
        list_rate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row text is the unit code itself, so a tap on the second row sets newunit to
                // "USD". The adapter is then told to redraw its rows.
                newunit = adapterView.getItemAtPosition(i).toString();
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new SettingUnitAdapter(mainActivity,list);
        list_rate.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
