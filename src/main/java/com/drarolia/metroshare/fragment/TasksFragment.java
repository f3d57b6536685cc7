/*
 * Shows the user's task list and sends each tap, by the task's action string, to the screen or tab
 * that completes that task. getTasks runs UserService.doGettasks on a background thread and, on
 * result 0, puts the static UserTaskDto list into the adapter. Branches that need a login check
 * for an access token first. Without one, they start LoginActivity and record fromLogin plus a
 * loginsource key. onResume then reads that key and opens the same target once a token exists. A
 * failed login only clears the flag.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.AdressListActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyinfoActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.TulingActivity;
import com.drarolia.metroshare.adapter.TasksAdapter;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.entity.web.dto.UserTaskDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;

public class TasksFragment extends ExpressFragment {

    ListView list_lable;
    TasksAdapter adapter;
    /**
     * Starts as the empty list given to the adapter. getTasks later points it, and adapter.list,
     * at the list returned by UserTaskDto.getList().
     */
    ArrayList<UserTaskDto> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout and listeners are built only on the first call. Later calls return the cached
        // frame, so tasks are not fetched again from here.
        if (contentView == null) {

            View mainView = inflater.inflate(R.layout.fragment_lables, container, false);

            FrameLayout frame_main = new FrameLayout(mainActivity);
            frame_main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams params_main = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            list_lable = (ListView) mainView.findViewById(R.id.list_lable);
            TextView topbar_title = (TextView) mainView.findViewById(R.id.topbar_title);
            topbar_title.setText(getResources().getString(R.string.home_task_scores));
            LinearLayout topbar_back = (LinearLayout) mainView.findViewById(R.id.topbar_back);
            topbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.finish();
                }
            });

            // The adapter is attached to an empty list before the fetch starts, so the list shows
            // nothing until getTasks finishes successfully.
            list = new ArrayList<>();
            adapter = new TasksAdapter(mainActivity, list);
            list_lable.setAdapter(adapter);
            getTasks();


            list_lable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    UserTaskDto dto = (UserTaskDto) parent.getItemAtPosition(position);
                    String action = dto.getAction();

                    // All profile-completion actions lead to the same MyinfoActivity, marked with
                    // source "tasks". Unlike the label, address and chat branches, this one does
                    // not check whether the task is finished.
                    if (action.equals("ADD_AVATAR") ||
                            action.equals("ADD_NICKNAME") ||
                            action.equals("ADD_REALNAME") ||
                            action.equals("ADD_BIRTHDAY") ||
                            action.equals("ADD_IDCARD") ||
                            action.equals("ADD_SIGNATURE") ||
                            action.equals("ADD_EMAIL")) {
                        // The login test used in every branch: a Login instance with a non-null,
                        // non-empty access token.
                        if (Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
                            Intent intent = new Intent(mainActivity, MyinfoActivity.class);
                            intent.putExtra("source", "tasks");
                            mainActivity.startActivityForResult(intent, 1);
                        } else {
                            // Each logged-out branch stores its own key ("myinfo", "mylable",
                            // "myaddress", "mysharefriend", "mychat"). onResume compares against
                            // these keys, so they must match exactly.
                            fromLogin = true;
                            loginsource = "myinfo";
                            Intent intent_login = new Intent(mainActivity, LoginActivity.class);
                            Bundle bundle2 = new Bundle();
                            intent_login.putExtra("b", bundle2);
                            intent_login.putExtra("source", "tasks");
                            mainActivity.startActivity(intent_login);
                        }
                    } else if (action.equals("COLLECT_STATION") ||
                            action.equals("COLLECT_LINE")) {
                        // Switches the main tab activity to tab index 2 and closes this screen. If
                        // no tab activity instance exists, the tap does nothing.
                        if (ExpressTabActivity.instance != null) {
                            ExpressTabActivity.instance.setTabSelected(2, false);
                            mainActivity.finish();
                        }
                    } else if (action.equals("ADD_LABEL")) {

                        if (Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
                            // When logged in, a finished label task does nothing. When logged out,
                            // login is started whether or not the task is finished, and onResume
                            // then opens the label screen without checking again.
                            if (!dto.getFinished()) {
                                Intent checkInfoIntent = new Intent(mainActivity, SubwayBaseActivity.class);
                                checkInfoIntent.putExtra("target", SystemConfig.Lable_FRAGMENT);
                                mainActivity.startActivityForResult(checkInfoIntent, 1);
                            }
                        } else {
                            fromLogin = true;
                            loginsource = "mylable";
                            Intent intent_login = new Intent(mainActivity, LoginActivity.class);
                            Bundle bundle2 = new Bundle();
                            intent_login.putExtra("b", bundle2);
                            intent_login.putExtra("source", "tasks");
                            mainActivity.startActivity(intent_login);
                        }
                    } else if (action.equals("ADD_SHIPPING_ADDRESS")) {
                        // Here the finished check comes before the login check, so a finished
                        // address task never starts login.
                        if (!dto.getFinished()) {
                            if (Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
                                Intent intent_address = new Intent(mainActivity, AdressListActivity.class);
                                mainActivity.startActivityForResult(intent_address, 1);
                            } else {
                                fromLogin = true;
                                loginsource = "myaddress";
                                Intent intent_login = new Intent(mainActivity, LoginActivity.class);
                                Bundle bundle2 = new Bundle();
                                intent_login.putExtra("b", bundle2);
                                intent_login.putExtra("source", "tasks");
                                mainActivity.startActivity(intent_login);
                            }
                        }
                    } else if (action.equals("INVITE_REG")) {
                        if (Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
                            // The invite link carries SystemConfig.TID and the current user's id.
                            // When the user has a nickname, it is put before the title.
                            String url = "http://metro.app.example/reg.html?tid=" + SystemConfig.TID + "&id=" + UserInfo.getInstance().getUserId();
                            String title = "邀请你注册最地铁app，超好用！";
                            if (UserInfo.getInstance().getNickName() != null) {
                                title = UserInfo.getInstance().getNickName() + title;
                            }
                            Waiter.showShare(mainActivity, title, url, "坐地铁必备神器，实时报站，站讯查询，坐地铁奖积分，玩赚地铁，快来看看吧！", "", "");
                        } else {
                            fromLogin = true;
                            loginsource = "mysharefriend";
                            Intent intent_login = new Intent(mainActivity, LoginActivity.class);
                            Bundle bundle2 = new Bundle();
                            intent_login.putExtra("b", bundle2);
                            intent_login.putExtra("source", "tasks");
                            mainActivity.startActivity(intent_login);
                        }
                    } else if (action.equals("SIGNIN")) {
                        if (ExpressTabActivity.instance != null) {
                            // Before switching to tab 0, sets the "isqd" flag to false in the
                            // private "native_info_private" preferences. commit writes
                            // synchronously, so the value is stored before this screen finishes.
                            SharedPreferences prefs = mainActivity.getSharedPreferences(
                                    "native_info_private", Activity.MODE_PRIVATE);
                            if (prefs != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                if (editor != null) {
                                    editor.putBoolean("isqd", false);
                                    editor.commit();
                                }
                            }
                            ExpressTabActivity.instance.setTabSelected(0, false);
                            mainActivity.finish();
                        }
                    } else if (action.equals("CHAT")) {

                        // As with the address task, a finished chat task does nothing, logged in
                        // or not.
                        if (!dto.getFinished()) {
                            if (Login.getInstance() != null && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
                                Intent intent_mychat = new Intent(mainActivity, TulingActivity.class);
                                mainActivity.startActivityForResult(intent_mychat, 1);
                            } else {
                                fromLogin = true;
                                loginsource = "mychat";
                                Intent intent_login = new Intent(mainActivity, LoginActivity.class);
                                Bundle bundle2 = new Bundle();
                                intent_login.putExtra("b", bundle2);
                                intent_login.putExtra("source", "tasks");
                                mainActivity.startActivity(intent_login);
                            }
                        }

                    }
                }
            });

            // The inflated layout becomes the only child of a frame that fills its parent, and
            // that frame is cached as the content view.
            frame_main.addView(mainView, params_main);

            contentView = frame_main;
        }
        return contentView;
    }

    private boolean fromLogin = false;
    String loginsource = "";

    /**
     * 取任务的方式
     */
    public void getTasks() {
        // doInBackground runs the service call off the main thread. onPostExecute runs on the main
        // thread, so it may touch the adapter.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                HashMap<String, Object> map = new HashMap<>();
                // Called with an empty parameter map and a null last argument. The returned
                // Integer is the status checked in onPostExecute.
                Integer result = UserService.getInstance().doGettasks(map, mainActivity, null);
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Only status 0 counts as success. A null result, another status, or a null or
                // empty task list leaves whatever the adapter already shows.
                if (result != null && result == 0) {
                    list = UserTaskDto.getList();
                    if (list != null && list.size() > 0) {
                        // The adapter is pointed at the new list object, because the list it was
                        // built with is no longer the one that holds the tasks.
                        adapter.list = list;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (fromLogin) {
            if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {

                fromLogin = false;

                // Set only when a login started from this screen succeeded, before the pending
                // target is opened.
                SystemConfig.tokenchange_member = true;
                if (loginsource.equals("myinfo")) {
                    // Unlike the tap path, this reopens MyinfoActivity with startActivity rather
                    // than startActivityForResult. The other targets use request code 1, as on
                    // tap.
                    Intent intent = new Intent(mainActivity, MyinfoActivity.class);
                    intent.putExtra("source", "tasks");
                    mainActivity.startActivity(intent);
                } else if (loginsource.equals("mylable")) {
                    Intent checkInfoIntent = new Intent(mainActivity, SubwayBaseActivity.class);
                    checkInfoIntent.putExtra("target", SystemConfig.Lable_FRAGMENT);
                    mainActivity.startActivityForResult(checkInfoIntent, 1);
                } else if (loginsource.equals("myaddress")) {
                    Intent intent_address = new Intent(mainActivity, AdressListActivity.class);
                    mainActivity.startActivityForResult(intent_address, 1);
                } else if (loginsource.equals("mysharefriend")) {
                    // Repeats the invite share from the tap handler, now that a user id is
                    // available.
                    String url = "http://metro.app.example/reg.html?tid=" + SystemConfig.TID + "&id=" + UserInfo.getInstance().getUserId();
                    String title = "邀请你注册最地铁app，超好用！";
                    if (UserInfo.getInstance().getNickName() != null) {
                        title = UserInfo.getInstance().getNickName() + title;
                    }
                    Waiter.showShare(mainActivity, title, url, "坐地铁必备神器，实时报站，站讯查询，坐地铁奖积分，玩赚地铁，快来看看吧！", "", "");
                } else if (loginsource.equals("mychat")) {
                    Intent intent_mychat = new Intent(mainActivity, TulingActivity.class);
                    mainActivity.startActivityForResult(intent_mychat, 1);
                }

            } else {
                // Returning without a token drops the pending action, so a later resume opens
                // nothing.
                fromLogin = false;
            }
        }
    }
}
