/*
 * Keeps the user out of IndexActivity until they type the right invite code: onClick compares the
 * typed text with a fixed code and either starts IndexActivity or shows an error banner. After a
 * wrong code, a background thread waits three seconds and then sends message 0 to the handler,
 * which hides the banner on the UI thread.
 */
package com.drarolia.metro.best.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;

public class LoginInviteActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    public static LoginInviteActivity instance;
    Button btn_login;
    LinearLayout login_invite_error;
    EditText login_invite_code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_invite);

        btn_login = (Button) findViewById(R.id.btn_login);
        login_invite_error = (LinearLayout) findViewById(R.id.login_invite_error);
        login_invite_code = (EditText) findViewById(R.id.login_invite_code);
        btn_login.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        // Holds a static reference to the most recently created instance; nothing here clears it,
        // so it stays set after the activity is destroyed.
        instance = this;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            if (login_invite_code.getText().toString().equals("starry2017")){
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
            }else{
                login_invite_error.setVisibility(View.VISIBLE);
                // Each wrong attempt starts its own timer thread, so a banner shown at 0 s and
                // shown again at 2 s is hidden at 3 s by the first thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(3000);
                            handler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }.start();
            }

        }
    }

    /**
     * This handler is created during construction on the main thread, so handleMessage runs there
     * and may change views, while the worker thread never touches views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    login_invite_error.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

}
