/*
 * Shows a form that either renames a wallet or changes its password, depending on the "action"
 * extra. In password mode the save button checks the three password fields. It then encrypts the
 * old and new passwords with DES.encryptDES and, on a worker thread, sends them with the address
 * and link type to WalletService.doUpdateWallet. A JSON reply with code 0 writes the new password
 * into the local wallet accounts table, asks WalletService to re-initialise accounts for that
 * address, and closes the screen. The ispost flag is set before the request and cleared when the
 * reply arrives, so a second tap cannot start a parallel request.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包修改
 */
public class WalletUpdateActivity extends BaseFragmentActivity implements View.OnClickListener{
    //上下文
    WalletUpdateActivity mainActivity;
    /**
     * True while a password update request is in flight; it is only read and written on the main
     * thread, in createWallet and onPostExecute, so no lock is involved.
     */
    boolean ispost=false;
    /**
     * These defaults are replaced in onCreate by the launching intent's extras; address and
     * linkType are later sent with the update and address selects the local row to change.
     */
    String address="",name="",action="",linkType="";
    LinearLayout topbar_back,lin_update_name,lin_update_pwd;
    EditText edt_wallet_oldpwd,edt_wallet_newpwd,edt_wallet_repwd,edt_wallet_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wallet_update);
        mainActivity=this;
        Intent intent=getIntent();
        address=intent.getStringExtra("address");
        name=intent.getStringExtra("name");
        action=intent.getStringExtra("action");
        linkType=intent.getStringExtra("linkType");
        topbar_back=(LinearLayout)findViewById(R.id.topbar_back);
        lin_update_name=(LinearLayout)findViewById(R.id.lin_update_name);
        lin_update_pwd=(LinearLayout)findViewById(R.id.lin_update_pwd);
        topbar_back=(LinearLayout)findViewById(R.id.topbar_back);
        TextView topbarSave=(TextView)findViewById(R.id.topbar_save);
        topbarSave.setVisibility(View.VISIBLE);
        TextView tvResetPwd=(TextView)findViewById(R.id.tv_resetpwd);
        edt_wallet_oldpwd=(EditText)findViewById(R.id.edt_wallet_oldpwd);
        edt_wallet_newpwd=(EditText)findViewById(R.id.edt_wallet_newpwd);
        edt_wallet_repwd=(EditText)findViewById(R.id.edt_wallet_repwd);
        edt_wallet_name=(EditText)findViewById(R.id.edt_wallet_name);
        //显示名称
        if(name!=null){
            edt_wallet_name.setText(name);
        }
        // 判断该显示呢密码还是名称
        if(action.equals("name")){
            lin_update_pwd.setVisibility(View.GONE);
            lin_update_name.setVisibility(View.VISIBLE);
        }else if(action.equals("password")){
            lin_update_pwd.setVisibility(View.VISIBLE);
            lin_update_name.setVisibility(View.GONE);
        }
        topbar_back.setOnClickListener(this);
        topbarSave.setOnClickListener(this);
        tvResetPwd.setOnClickListener(this);
        String importstext=getString(R.string.password_forget_import);
        // Builds the forgot-password label with the import text wrapped in a font tag, so
        // Html.fromHtml renders that part in its own colour.
        tvResetPwd.setText(Html.fromHtml(String.format(getString(R.string.password_forget)+" <font color=\"#21c3aa\"> "+importstext+"</font>")));

    }
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.topbar_back:
                this.finish();
                break;
            //密码重置，重新导入
            case R.id.tv_resetpwd:
                // Resetting a forgotten password means importing the wallet again; finish() keeps
                // this screen off the back stack.
                startActivity(new Intent(this, WalletImportActivity.class));
                finish();
                break;
            //点击下一步保存
            case R.id.topbar_save:
                // Save only acts in password mode; in name mode the click reaches the break and
                // nothing is sent.
                if(action.equals("password")){
                    // Fields are checked in order (old, new, repeat), and the first one
                    // AndroidTools.CheckEditText rejects stops the save.
                    if(!AndroidTools.CheckEditText(edt_wallet_oldpwd)){
                        return;
                    }else if(!AndroidTools.CheckEditText(edt_wallet_newpwd)){
                        return;
                    }else if(!AndroidTools.CheckEditText(edt_wallet_repwd)){
                        return;
                    }else {
                        // The new password and its repeat must match exactly, including case; on a
                        // mismatch an error is shown and no request is made.
                        if(edt_wallet_newpwd.getText().toString().equals(edt_wallet_repwd.getText().toString())){
                            createWallet();
                        }else{
                            //两次密码不一致
                            Waiter.alertErrorMessage(getString(R.string.password_not_match), mainActivity);
                        }
                    }
                }

                break;
        }

    }
    /**
     * 修改钱包密码
     */
    public void createWallet() {
        // Field text is read here on the main thread and captured as finals, because views must
        // not be touched from doInBackground.
        final String oldPwd=edt_wallet_oldpwd.getText().toString();
        final String newPwd=edt_wallet_newpwd.getText().toString();
            // Ignores taps while an earlier request has not yet returned.
            if(ispost){
                return;
            }
            ispost=true;
            final AsyncTask<Void, Void, String> requestTask=new AsyncTask<Void, Void, String>(){
                // Runs on a worker thread, so the network call does not block the UI; both
                // passwords are DES-encrypted before they are put into the request map.
                protected String doInBackground(Void... unusedParams){
                    Map<String,Object> params=new HashMap<String,Object>();
                    params.put("oldPwd", DES.encryptDES(oldPwd));
                    params.put("newPwd", DES.encryptDES(newPwd));
                    params.put("address", address);
                    params.put("linktype", linkType);
                    return WalletService.getInstance().doUpdateWallet(params,mainActivity,null);
                }
                //执行成功后
                @Override
                protected void onPostExecute(String data) {
                    // Cleared before the reply is inspected, so the user can retry after any
                    // outcome, including an empty reply or unparsable JSON.
                    ispost = false;
                    if(data != null && data.length() > 0) {
                        JSONObject localDataObject = null;
                        try {
                            localDataObject = new JSONObject(data);
                            //code 为0时，重置密码成功
                            if(!localDataObject.isNull("code") && localDataObject.getInt("code") == 0) {
                                updateAccountPwd(newPwd,address);
                                Waiter.alertErrorMessage(getString(R.string.change_success), mainActivity);
                                finish();
                            }else {
                                //提示错误信息
                                if(!localDataObject.isNull("msg")) {
                                    Waiter.alertErrorMessage(localDataObject.getString("msg"), mainActivity);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, and the screen stays open.
                            e.printStackTrace();
                        }
                    }

                }
            };
            // THREAD_POOL_EXECUTOR runs the task in AsyncTask's parallel pool instead of its
            // default serial executor.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * 更新账户密码
     */
    private void updateAccountPwd(String pwd,String address){
        // Stores newPwd exactly as typed, not the DES form sent to the server, in the row whose
        // address matches.
        DBHelper dbHelper = new DBHelper(mainActivity);
        ArrayList<String>sqlStrings = new ArrayList<String>();
        // One UPDATE statement goes through the transaction helper, with both values passed
        // through escapeSql so a quote cannot end the SQL literal early.
        sqlStrings.add("update "+ DBHelper.TABLE_WALLETACCOUNTS+" set pwd='"+escapeSql(pwd)+"'"+" where address='"+escapeSql(address)+"'");
        dbHelper.executeTransactionSQLBoolean(sqlStrings);
        // Called only after the UPDATE has been executed.
        WalletService.getInstance().initAccounts(mainActivity,address);

    }
    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value){
        // Doubles each single quote, the standard way to embed a quote in an SQL string literal;
        // for example ab'c becomes ab''c. A null value is returned as null.
        return value==null?null:value.replace("'","''");
    }

}
