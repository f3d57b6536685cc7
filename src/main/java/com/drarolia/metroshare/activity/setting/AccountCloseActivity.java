/*
 * Lets the user delete their account. On creation it fills the two info texts with built-in
 * wording, then loads the cancellation agreement from the server in the background and swaps in
 * its texts when the reply carries them. Tapping the cancel-account text opens a confirm dialog,
 * and confirming reveals the password panel. The panel's commit button sends the password to the
 * cancel-account call off the main thread. Each background result returns to the main thread as a
 * message to the handler, which shows the agreement, finishes the deletion (clear local
 * registration data, open MainActivity, close this screen) or shows an error.
 */
package com.drarolia.metroshare.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 注销账户
 */
public class AccountCloseActivity extends BaseFragmentActivity implements View.OnClickListener {
    //   注销账号beforeNEXT
    LinearLayout topbar_back;
    private TextView tv_content_bottom;
    private TextView tv_content_top;
    private TextView tv_cancel_account;
    LinearLayout lin_next;
//   注销账号nextCommit

    LinearLayout lin_commit;
    LinearLayout lin_commit_back;

    private TextView tv_commit;
    private NormalDialog normalDialog;
    /**
     * Message codes for the handler; they must stay positive because handleMessage ignores any
     * what of zero or less.
     */
    private final int GETAGREEMENT_SUCCESS = 1;
    private final int CANCELACCOUNT_SUCCESS = 2;
    private final int CANCELACCOUNT_FAIL = 3;
    EditText edt_pwd;

    /**
     * Keeps a reference to this activity so the handler, the AsyncTasks and the dialog listener
     * can pass it as a Context.
     */
    private AccountCloseActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_close_account);
        mainActivity = this;
        topbar_back=findViewById(R.id.topbar_back);
        tv_content_bottom= findViewById(R.id.tv_content_bottom);
        tv_content_top= findViewById(R.id.tv_content_top);
        tv_cancel_account=findViewById(R.id.tv_cancel_account);
        lin_next=findViewById(R.id.lin_next);

        lin_commit= findViewById(R.id.lin_commit);
        lin_commit_back=findViewById(R.id.lin_commit_back);
        tv_commit=findViewById(R.id.tv_commit);
        edt_pwd=findViewById(R.id.edt_pwd);
        topbar_back.setOnClickListener(this);
        lin_commit_back.setOnClickListener(this);
        tv_cancel_account.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        // Default wording; it stays on screen unless the agreement reply supplies replacements.
        tv_content_bottom.setText("请先确保所有交易记录已完结且无纠纷，账号删除后历史交易产生的退换货与资金退回、未使用卡券（优惠券/兑换券等）等权益将视作自动放弃。\n");
        tv_content_top.setText("身份、账户信息\n\uf06c个人隐私信息\n\uf06c与账号关联的发起/参与活动记录\n\uf06c与账号关联的交易记录\n\uf06c优惠券、兑换券等");
       // Started only after every view is looked up, so the reply can safely write to the text
       // views.
       getCloseAccount();
    }

    /**
     * Created during activity construction, so it is bound to that thread's looper and its
     * messages update views on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                switch (msg.what) {
                    case GETAGREEMENT_SUCCESS:
                        if (msg.obj != null) {
                            String result = msg.obj.toString();
                            try {
                                // The reply is parsed twice: first the outer body, then its "data"
                                // value is read as a string and parsed again. Any parse failure is
                                // caught and printed, and both texts keep their current content.
                                JSONObject resbody = JSONObject.parseObject(result);
                                if (resbody.get("data") != null) {
                                    JSONObject data = JSONObject.parseObject(resbody.getString("data"));
                                    // Each key is checked on its own, so a reply with only
                                    // AccountWarning updates the bottom text and leaves the top
                                    // text unchanged.
                                    if (data.get("AccountDetail") != null)
                                        tv_content_top.setText(data.get("AccountDetail").toString());
                                    if (data.get("AccountWarning") != null)
                                        tv_content_bottom.setText(data.get("AccountWarning").toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case CANCELACCOUNT_SUCCESS:
                        if (msg.obj != null) {
                            // Stored registration info is removed before MainActivity opens, and
                            // finish() drops this screen so Back cannot return to a deleted
                            // account's settings.
                            NativeDataService.getInstance().deleteRegisterInfo(mainActivity);

                            Intent intent = new Intent(mainActivity, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case CANCELACCOUNT_FAIL:
                        if (msg.obj != null) {
                            Waiter.alertErrorMessage(msg.obj.toString(), mainActivity);
                        }
                        break;
                }
            }
        }
    };

    //获取注销协议内容
    private void getCloseAccount() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Map<String, Object> params = new HashMap<>();
                String ret = UserService.getInstance().dogetUserCancelAgreement(params, getApplicationContext(), getApplication());
                return ret;
            }

            @Override
            protected void onPostExecute(String ret) {
                // A null reply sends no message, so the default texts stay.
                if (ret != null) {
                    Message message = new Message();
                    message.obj = ret;
                    message.what = GETAGREEMENT_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        }.execute();
    }

    private void doCloseAccount() {
        // The password is read here on the main thread, because the task's background method must
        // not touch views.
        String password = edt_pwd.getText().toString();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                Map<String, Object> params = new HashMap<>();
                params.put("password", password);
                Integer ret = UserService.getInstance().doUserCancelAccount(params, getApplicationContext(), getApplication());

                return ret;
            }

            @Override
            protected void onPostExecute(Integer ret) {
                // Only a result of exactly 0 counts as success. For example, null or 1 both take
                // the failure branch.
                if (ret != null && ret.intValue() == 0) {
                    Message message = new Message();
                    message.obj = ret;
                    message.what = CANCELACCOUNT_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    // The failure text comes from a shared static field. One exact server text is
                    // mapped to the localized wrong-password string, any other non-empty text is
                    // shown as-is, and a null or empty value falls back to the network-error
                    // string.
                    String errorMsg = AccountService.errorMessage;
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        if (errorMsg.equals("密码错误")) {
                            message.obj = getString(R.string.login_error_wrong_password);
                        } else {
                            message.obj = errorMsg;
                        }
                    } else {
                        message.obj = getString(R.string.network_error);
                    }
                    message.what = CANCELACCOUNT_FAIL;
                    handler.sendMessage(message);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.tv_cancel_account:// 注销确认弹窗
                // Button labels are given in order: confirm first, then cancel, matching doConfirm
                // and doCancel below.
                ArrayList<String> btnText = new ArrayList<String>();
                btnText.add(getString(R.string.title_ensure));
                btnText.add(getString(R.string.title_cancel));
                normalDialog = new NormalDialog(mainActivity, getString(R.string.notifyTitle), getString(R.string.setting_close_account_dialogtitle), btnText);
                normalDialog.show();
                normalDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        normalDialog.dismiss();//确认后显示密码输入
                        // Confirming only reveals the password panel; nothing is sent to the
                        // server until the commit button is tapped.
                        lin_next.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void doCancel() {
                        normalDialog.dismiss();//关闭弹窗
                    }
                });
                break;
            case R.id.lin_commit_back:
                // Hides the password panel again and leaves any typed password in the field.
                lin_next.setVisibility(View.GONE);
                break;
            case R.id.tv_commit:
                // When Waiter's check of the password field fails, the method returns and no
                // request is made.
                boolean success = Waiter.CheckEditText(edt_pwd);
                if (!success) {
                    return;
                }
                doCloseAccount();
                break;
        }
    }
}
