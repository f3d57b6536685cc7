/*
 * Shows the user's metro coin balance and exchange history, and links to the wallet top-up screen.
 * onCreate binds the views, attaches an adapter to the activity's list, shows the cached balance
 * and starts two independent background requests: one loads history records into the list and one
 * refreshes the balance from the UserInfo singleton. onResume repeats the history load and balance
 * display when the static backQuancun flag is set.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.adapter.MetroPointsHistoryAdapter;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.MetroPointsHistoryModel;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.service.UserService;
import com.drarolia.metroshare.service.WalletService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量币兑换记录.
 */

public class WalletMetroRecordsActivity extends BaseFragmentActivity implements View.OnClickListener{
    TextView avaliable_points_textview, quancungo_textview;
    ListView metro_records_listview;
    MetroPointsHistoryAdapter mphAdapter;
    ArrayList<MetroPointsHistoryModel> mphmList;
    /**
     * Static, so it survives across instances; onResume reads it and clears it after starting a
     * reload.
     */
    public static boolean backQuancun = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_records);
        avaliable_points_textview = (TextView)findViewById(R.id.avaliable_textview);
        quancungo_textview = (TextView)findViewById(R.id.id_quancungo_textview);
        LinearLayout top_back=(LinearLayout)findViewById(R.id.topbar_back);
        quancungo_textview.setOnClickListener(this);
        top_back.setOnClickListener(this);
        metro_records_listview=(ListView)findViewById(R.id.id_records_listview);
        mphmList = new ArrayList<MetroPointsHistoryModel>();
        mphAdapter = new MetroPointsHistoryAdapter(this,mphmList);
        metro_records_listview.setAdapter(mphAdapter);
        metro_records_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The balance is shown only when present and above zero; otherwise the layout's default
        // text stays. The pattern gives four decimals, e.g. 3.14159 shows as "3.1416" and 12.5 as
        // "12.5000".
        if(UserInfo.getInstance().getTotalMetrocoin() != null && UserInfo.getInstance().getTotalMetrocoin() > 0 ){
            DecimalFormat df = new DecimalFormat("######0.0000");
            avaliable_points_textview.setText("" + df.format(UserInfo.getInstance().getTotalMetrocoin()));
        }
        // Both calls are asynchronous and finish in any order; each updates a different view, so
        // neither depends on the other.
        getMetroHistoryRecords();
        getUserInfo();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.id_quancungo_textview:
                // Opens the shared host activity, telling it which fragment to show and passing
                // the wallet address.
                Intent walletIntent = new Intent(this, SubwayBaseActivity.class);
                walletIntent.putExtra("target", "WalletQuancunFragment");
                walletIntent.putExtra("address", SystemConfig.address);
                startActivity(walletIntent);
                break;
            case R.id.topbar_back:
                finish();
                break;
        }
    }

    /**
     * 获取流量币兑换历史记录
     */
    private void getMetroHistoryRecords(){
        // The request runs off the main thread; parsing and list updates run in onPostExecute on
        // the main thread, where touching the adapter is allowed.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> p = new HashMap<>();
                p.put("address", SystemConfig.address);
                // Sends n as 50 together with the wallet address.
                p.put("n",50);
                return WalletService.getInstance().requestMetroHistoryRecords(p,getApplicationContext(),null);
            }

            @Override
            protected void onPostExecute(String result) {
                if(result != null && result.length() > 0){
                    try {
                        JSONObject jsObj = new JSONObject(result);
                        // Only a response whose code is 0 is used; a missing code, data or
                        // metrocoin entry leaves the list as it was.
                        if(!jsObj.isNull("code") && jsObj.getInt("code") == 0){
                            if(!jsObj.isNull("data")){
                                JSONObject dataObj = jsObj.getJSONObject("data");
                                if(!dataObj.isNull("metrocoin")){
                                    JSONArray mcArr = dataObj.getJSONArray("metrocoin");
                                    for(int i=0; i<mcArr.length(); i++){
                                        JSONObject obj = mcArr.getJSONObject(i);
                                        MetroPointsHistoryModel mphm= new MetroPointsHistoryModel();
                                        // Each record is filled by reflection: every model field
                                        // whose name matches a non-null key in the JSON object
                                        // gets that value, and other keys are ignored.
                                        ReflactHelper helper = new ReflactHelper(mphm);
                                        String[] coloums = helper.getFields();
                                        for (int j = 0; j < coloums.length; j++) {
                                            if (!obj.isNull(coloums[j])) {
                                                helper.setFieldValue(coloums[j], obj.get(coloums[j]));
                                            }
                                        }
                                        mphmList.add(mphm);
                                    }
                                    // Points the adapter at the activity's current list, because
                                    // onResume may have replaced mphmList with a new one after the
                                    // adapter was built.
                                    mphAdapter.mphmList = mphmList;
                                    mphAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response stops parsing and is only printed.
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    public void getUserInfo() {
        // Without a non-empty access token no request is made and the balance keeps its current
        // text.
        if(Login.getInstance().getAccess_token() == null || Login.getInstance().getAccess_token().equals("")){
            return ;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> p = new HashMap<>();
                p.put("access_token", Login.getInstance().getAccess_token());
                return UserService.getInstance().doUserInfo(p, WalletMetroRecordsActivity.this, null);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A result of 0 is treated as success, after which the refreshed balance is read
                // from the UserInfo singleton using the same positive-only rule as onCreate.
                if (result != null && result == 0) {
                    if(UserInfo.getInstance().getTotalMetrocoin() != null && UserInfo.getInstance().getTotalMetrocoin() > 0 ){
                        DecimalFormat df = new DecimalFormat("######0.0000");
                        avaliable_points_textview.setText("" + df.format(UserInfo.getInstance().getTotalMetrocoin()));
                    }
                }
            }
        }.execute();
    }
    @Override
    protected void onResume() {
        super.onResume();

        if(backQuancun){
            // A fresh list is used so reloaded records are not appended to the old ones.
            mphmList = new ArrayList<>();
            getMetroHistoryRecords();
            backQuancun = false;
            // Unlike onCreate, a null balance shows "0" and a zero or negative balance is still
            // formatted, e.g. 0 becomes "0.0000".
            if(UserInfo.getInstance().getTotalMetrocoin() != null){
                DecimalFormat df = new DecimalFormat("######0.0000");
                avaliable_points_textview.setText(""+ df.format(UserInfo.getInstance().getTotalMetrocoin()));
            }else{
                avaliable_points_textview.setText("0");
            }
        }
    }
}
