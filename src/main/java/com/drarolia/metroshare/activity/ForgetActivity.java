/*
 * Password-reset screen that runs two server steps through AccountService on background
 * AsyncTasks: a phone registration check that, when it passes, asks for a verification code, and
 * the reset itself using phone, new password and code. Each task reports progress to a main-thread
 * Handler through integer message codes that create, show or dismiss the single shared dialog
 * field and start the resend countdown. On a successful reset the credentials are stored locally,
 * the tab screen is switched and the existing login screen is replaced with a fresh one. The other
 * buttons open registration or login, close the screen, or toggle password visibility.
 */
package com.drarolia.metroshare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.views.CountDownTimerUtils;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends BaseFragmentActivity implements View.OnClickListener {

    LinearLayout backButton;
    EditText tv_login_mobile;
    EditText tv_login_verficode;
    EditText tv_login_pwd;
    TextView btn_vercode;
    TextView btn_rigister;
    Button btn_forgetpwd;
    TextView btn_login;
    CheckBox check_pwd;

    private Context mContext;

    private int vercode_state = 0; // 0 未获取，1 已获取验证码

    CountDownTimerUtils mCountDownTimerUtils;
    private final String mPageName = this.getClass().getName();

    /**
     * Shared by every handler message: codes 0, 2 and 3 replace it with a new progress dialog,
     * code 1 dismisses and clears it, and code 5 dismisses it but keeps the reference.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_forget);

        backButton = (LinearLayout) findViewById(R.id.backButton);

        tv_login_mobile = (EditText) findViewById(R.id.tv_login_mobile);
        tv_login_verficode = (EditText) findViewById(R.id.tv_login_verficode);
        tv_login_pwd = (EditText) findViewById(R.id.tv_login_pwd);

        btn_vercode = (TextView) findViewById(R.id.btn_vercode);
        btn_rigister = (TextView) findViewById(R.id.btn_rigister);
        btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);
        btn_login = (TextView) findViewById(R.id.btn_login);

        btn_vercode.setOnClickListener(this);
        btn_rigister.setOnClickListener(this);
        btn_forgetpwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        backButton.setOnClickListener(this);

        check_pwd = (CheckBox) findViewById(R.id.check_pwd);
        check_pwd.setOnClickListener(this);
        // Counts down 60000 ms in 1000 ms ticks on btn_vercode; it is started by handler message
        // 3, when the code request begins rather than when it succeeds.
        mCountDownTimerUtils = new CountDownTimerUtils(mContext, btn_vercode, 60000, 1000);

    }

    /**
     * Dispatches on the clicked view's id; the verification code button checks the phone format
     * first, so an invalid number never starts a network request.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> params = new HashMap<String, Object>();
        switch (v.getId()) {

            case R.id.btn_vercode:
                params.put("type", "forget_vercode");
                if (AppTools.isPhone(tv_login_mobile)) {
                    getUserCheck();
                } else {
                    Waiter.alertErrorMessage("手机号码有误!", getApplicationContext());
                }
                break;
            case R.id.btn_forgetpwd:
                params.put("type", "normalforget");
                forgetpwd();

                break;

            case R.id.btn_rigister:
                Intent intent = new Intent(ForgetActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.backButton:
                this.finish();

                break;
            case R.id.btn_login:
                Intent intent1 = new Intent(ForgetActivity.this, LoginActivity.class);
                startActivity(intent1);
                break;

            case R.id.check_pwd:
                // Checked shows the password as plain text, unchecked masks it again.
                if (check_pwd.isChecked()) {

                    tv_login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tv_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Moves the cursor back to the end of the text after the transformation change, so
                // typing carries on where it left off.
                tv_login_pwd.setSelection(tv_login_pwd.getText().length());
                break;

            default:
                break;
        }
    }

    /**
     * Created on the main thread while the activity is built, so messages sent from doInBackground
     * are handled on the UI thread, where dialogs and views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dialog = Waiter.initProgressDialog(ForgetActivity.this,
                            getString(R.string.login_loading_getpwd));
                    dialog.show();
                    break;
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    break;
                case 2:
                    dialog = Waiter.initProgressDialog(ForgetActivity.this,
                            getString(R.string.login_loading_check_phone));
                    dialog.show();
                    break;
                case 3:
                    dialog = Waiter.initProgressDialog(ForgetActivity.this,
                            getString(R.string.login_loading_get_VerificationCode));
                    dialog.show();
                    mCountDownTimerUtils.start();
                    break;

                case 5:
                    // Dismisses only if the dialog is still showing; the code button's background
                    // drawable is then set to gray.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    GradientDrawable gd = (GradientDrawable) btn_vercode.getBackground();
                    gd.setColor(Color.GRAY);
                    break;
            }
        }
    };

    /**
     * 查询手机号是否已注册
     */
    private void getUserCheck() {

        // Repeats the format check, then reads the number on the main thread into a final local
        // that the background task can capture.
        if (AppTools.isPhone(tv_login_mobile)) {
            final String phone = tv_login_mobile.getText().toString();

            AsyncTask<Void, Void, Integer> mGetUserCheckTask = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // Sent from the worker thread; the handler shows the phone-check dialog on the
                    // UI thread.
                    handler.sendEmptyMessage(2);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("phone", phone);
                    return AccountService.getInstance().doUserCheck(params, getApplicationContext(),
                            getApplication());
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Message 1 dismisses the check dialog before any toast or follow-up request.
                    handler.sendEmptyMessage(1);
                    // The check returns an Integer code: 0 means no account exists for this phone,
                    // 2 moves on to requesting a code, and null or any other value shows
                    // AccountService.errorMessage when it is not empty. For example, a registered
                    // number returning 2 leads straight to getVercode.
                    if (result != null && result == 0) {
                        AndroidTools.toastError(getApplicationContext(), "手机号码不存在");
                    } else if (result != null && result == 2) {
                        getVercode();
                    } else {
                        if (AccountService.errorMessage.length() > 0) {
                            Waiter.alertErrorMessage(AccountService.errorMessage,
                                    getApplicationContext());
                        }
                    }
                }

            };
            mGetUserCheckTask.execute();

        }

    }

    private void getVercode() {

        if (AppTools.isPhone(tv_login_mobile)) {
            final String phone = tv_login_mobile.getText().toString();

            // Joins the phone, fixed literals and the current time in milliseconds with
            // underscores, then encrypts the result with DES, so the token changes on every
            // request.
            final String token = DES.encryptDES(phone + "_" + "192.168.1.1" + "_" + "android" + "_"
                    + System.currentTimeMillis());

            AsyncTask<Void, Void, Integer> mAccountBindingTask = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    // Shows the code-request dialog and starts the 60-second countdown at the same
                    // moment.
                    handler.sendEmptyMessage(3);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("phone", phone);
                    // Any newline characters in the encrypted text are removed before the token is
                    // sent.
                    params.put("token", token.replace("\n", ""));
                    // Marks this code request as part of the password-reset flow.
                    params.put("sendType", "forget");

                    return AccountService.getInstance().doVerify(params, getApplicationContext(),
                            getApplication());
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Message 5 ends the dialog and grays the code button whatever the result
                    // turns out to be.
                    handler.sendEmptyMessage(5);

                    // A code of 0 means the code was sent; any other value, including null, shows
                    // the service's error message.
                    if (result != null && result == 0) {
                        vercode_state = 1;
                        AndroidTools.toastError(getApplicationContext(), "验证码已发送");
                    } else {
                        Waiter.alertErrorMessage(AccountService.errorMessage, getApplicationContext());
                    }

                }

            };
            mAccountBindingTask.execute();

        }
    }

    private void forgetpwd() {

        // All three fields are read on the main thread before validation and captured as finals
        // for the background task.
        final String username = tv_login_mobile.getText().toString();
        final String password = tv_login_pwd.getText().toString();
        final String captcha = tv_login_verficode.getText().toString();
        // All three fields must pass CheckEditText, and then the phone must pass the format check;
        // each failure shows its own toast and no request is made.
        if (AndroidTools.CheckEditText(tv_login_mobile) && AndroidTools.CheckEditText(tv_login_pwd)
                && AndroidTools.CheckEditText(tv_login_verficode)) {

            if (AppTools.isPhone(tv_login_mobile)) {
                // The reset dialog is shown from the main thread before the task starts, and
                // message 1 in onPostExecute dismisses it.
                handler.sendEmptyMessage(0);

                AsyncTask<Void, Void, Integer> mForgetPwdTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("phone", username);
                        params.put("password", password);
                        params.put("captcha", captcha);

                        return AccountService.getInstance().doForget(params, getApplicationContext(),
                                getApplication());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        handler.sendEmptyMessage(1);

                        // Only a code of 0 counts as success; null or any other code shows
                        // AccountService.errorMessage.
                        if (result != null && result == 0) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("username", username);
                            map.put("password", password);
                            // Stores the phone as username together with the new password through
                            // the local data service.
                            NativeDataService.getInstance().saveRegisterInfo(getApplicationContext(), map);
                            // Selects tab index 4 on the tab screen; this step, and the next one,
                            // need the static tab and login instances to be set, or the call
                            // throws.
                            ExpressTabActivity.instance.setTabSelected(4, false);
                            // Closes the login screen that is already open, so that only the fresh
                            // one started next stays on the stack.
                            LoginActivity.instance.finish();
                            Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
                            Bundle b = new Bundle();
                            // Passes an empty Bundle under the "b" extra to the new login screen.
                            intent.putExtra("b", b);
                            startActivity(intent);
                            // Finishes the reset screen, leaving the new login screen on top.
                            finish();

                        } else {
                            Waiter.alertErrorMessage(AccountService.errorMessage, getApplicationContext());
                        }

                    }

                };
                mForgetPwdTask.execute();

            } else {
                AndroidTools.toastError(getApplicationContext(), "手机号码有误!");
            }

        } else {
            AndroidTools.toastError(getApplicationContext(), "信息填写不完整");
        }
    }

}
