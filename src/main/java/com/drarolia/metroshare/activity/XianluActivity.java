/*
 * Shows a read-only route on a web map page inside a XianluFragment, and asks the user to grant
 * overlay, notification and location access through dialogs. onCreate builds the map URL from the
 * start and end station ids, taken either from the intent extras or from a serialized BusList, and
 * places the fragment in the container without a back stack. Other code posts message 1 or 2 to
 * the public handler to start the permission checks. The dialogs open settings screens with
 * request codes 11, 12 or 14, and onActivityResult checks the resulting state for each code.
 * Releasing the back key resets shared SystemConfig fields, selects a tab on ExpressTabActivity
 * and finishes.
 */
package com.drarolia.metroshare.activity;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.fragment.HomeFragment;
import com.drarolia.metroshare.fragment.XianluFragment;
import com.drarolia.metroshare.service.RemindService;

import java.util.ArrayList;

public class XianluActivity extends BaseFragmentActivity implements
        OnFragmentCallback {
    private static final String TAG = XianluActivity.class.getSimpleName();
    /**
     * Set in onCreate and used by the overlay dialog to start the settings screen, so it holds the
     * most recently created instance.
     */
    public static XianluActivity instance = null;
    private int containerViewId;
    private FragmentManager fm;
    /**
     * Reset to null on every fragment start or finish.
     */
    private OnCallback onFragmentBackPressed = null;
    private final String mPageName = getClass().getName();
    private String target;
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.getInstance().addActivity(this);     //管理activity堆栈

        setContentView(R.layout.activity_subwaybase);// 界面xml

        instance = this;

        fm = getSupportFragmentManager();

        containerViewId = R.id.activity_main_container; // 宿主fragment的id

        layout = (LinearLayout) findViewById(containerViewId);

        XianluFragment wf = new XianluFragment();
        Intent i = getIntent();
        String ssid = null;
        String esid=null;
        ssid = i.getStringExtra("ssid");
        esid = i.getStringExtra("esid");
        // A BusList extra overrides the ssid and esid extras with the start and end station ids of
        // the route.
        if(i.getSerializableExtra("busList")!=null){
            BusList bl = (BusList) i.getSerializableExtra("busList");
            wf.setBusList(bl);
            ssid = bl.getSpoi().getSid();
            esid = bl.getEpoi().getSid();
        }
        // Parameters are appended without encoding; with ssid "A", esid "B" and no location the
        // query becomes ?showRoute=true&readOnly=true&ssid=A&esid=B, and a missing id leaves its
        // parameter out entirely.
        String url = SystemConfig.getURL("map")+"?showRoute=true&readOnly=true";
        if(ssid!=null){
            url +="&ssid="+ssid;
            wf.setSsid(ssid);
        }
        if(esid!=null){
            url += "&esid="+esid;
            wf.setEsid(esid);
        }
        // The location parameter is added only when SystemConfig.location is non-null and
        // non-empty.
        if(SystemConfig.location!=null&&SystemConfig.location.length()>0){
            url += "&location="+SystemConfig.location;
        }

        wf.initialize(new ExpressBundle("", new WebPageInfo(url)));

        // Calls the Fragment overload below, which needs fm and containerViewId to be set first,
        // so these lines must stay after those assignments.
        setContentView(wf);


        // Message 1 runs the overlay and notification check and message 2 runs the location check;
        // other what values are ignored. The field stays null until onCreate reaches this line.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        checkPermission(XianluActivity.this,getApplication());
                        break;
                    case 2:
                        checkLocPermission(XianluActivity.this,getApplication());
                        break;
                }
            }
        };

    }
    public Handler handler = null;
    /**
     * Replaces the container's content with no back-stack entry and no transition, so the first
     * fragment can't be popped.
     */
    protected void setContentView(Fragment empty) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(containerViewId, empty);

        fragmentTransaction.commit();
    }

    @Override
    public void startFragment(Fragment f) {
        onFragmentBackPressed = null;
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(containerViewId, f);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void startFragment(Fragment f, String tag) {
        onFragmentBackPressed = null;
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(containerViewId, f, tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void finishFragment() {
        onFragmentBackPressed = null;
        // popBackStack only schedules the pop, while the counted version below uses
        // popBackStackImmediate so each pop finishes before the next; a count of zero or less pops
        // nothing.
        fm.popBackStack();
    }

    @Override
    public void finishFragment(int count) {
        onFragmentBackPressed = null;
        while(count>0){
            fm.popBackStackImmediate();
            count--;
        }
    }

    /**
     * Xiaomi and Meizu devices, and others below API 23, are checked with
     * AndroidTools.isFloatWindowOpAllowed; other devices on API 23+ use Settings.canDrawOverlays.
     * If overlays are denied, the overlay dialog opens and chains to the notification dialog
     * itself; otherwise the notification dialog opens only when notifications are off.
     */
    private void checkPermission(Context context, Application application) {
        if (!"Xiaomi".equals(Build.MANUFACTURER) && !"Meizu".equals(Build.MANUFACTURER)) {//此处只适配了小米及魅族手机
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    showDialog(context,application);
                }else {
                    if(!AndroidTools.isNotificationEnabled(context)){
                        showNoticeDialog(context,application);
                    }
                }
            }else{
                if(!AndroidTools.isFloatWindowOpAllowed(this)){
                    showDialog(context,application);
                }else {
                    if(!AndroidTools.isNotificationEnabled(context)){
                        showNoticeDialog(context,application);
                    }
                }
            }

        } else {
            if(!AndroidTools.isFloatWindowOpAllowed(this)){
                showDialog(context,application);
            }else {
                if(!AndroidTools.isNotificationEnabled(context)){
                    showNoticeDialog(context,application);
                }
            }
        }
    }

    private void checkLocPermission(Context context, Application application) {
        // Only HomeFragment.flag_location decides whether the dialog opens; the system location
        // setting isn't read here.
        if(!HomeFragment.flag_location){
            showLocDialog(context,application);
        }
    }


    /**
     * Both buttons go on to show the notification dialog when notifications are off, so the user
     * sees the two prompts one after the other. On API 23+, apart from Xiaomi and Meizu,
     * confirming opens the system overlay screen with request 12; otherwise it goes through
     * openSetting with request 11.
     */
    public void showDialog(Context context, Application application){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("立即设置");
        arrayList.add("取消");
        final NormalDialog confirmDialog = new NormalDialog(context,"提示","系统悬浮框权限才能收到提醒喔！\n如设置中找不到此权限请到手机管家中查找并开启！\n",arrayList);
        confirmDialog.show();

        confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                if ("Xiaomi".equals(Build.MANUFACTURER) || "Meizu".equals(Build.MANUFACTURER)) {
                    openSetting();
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        instance.startActivityForResult(intent, 12);
                    } else {
                        openSetting();
                    }
                }
                if(!AndroidTools.isNotificationEnabled(context)){
                    showNoticeDialog(context,application);
                }
                confirmDialog.dismiss();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
                if(!AndroidTools.isNotificationEnabled(context)){
                    showNoticeDialog(context,application);
                }
            }
        });
    }

    public void showNoticeDialog(Context context, Application application){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("立即设置");
        arrayList.add("取消");
        final NormalDialog confirmDialog = new NormalDialog(context,"提示","请开启通知权限！\n如设置中找不到此权限请到手机管家中查找并开启！",arrayList);
        confirmDialog.show();

        confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                openSetting();
                confirmDialog.dismiss();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }
    public void showLocDialog(Context context, Application application){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("立即设置");
        arrayList.add("取消");
        final NormalDialog confirmDialog = new NormalDialog(context,"提示","请开启定位权限！\n",arrayList);
        confirmDialog.show();

        confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                openLocSetting();
                confirmDialog.dismiss();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Tries the MIUI permission editor first; on devices without it, startActivityForResult throws
     * ActivityNotFoundException and the app details screen opens instead. Both use request 11, so
     * the result is checked as the float-window state.
     */
    public void openSetting(){
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", this.getPackageName());
            startActivityForResult(localIntent,11);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent,11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (!AndroidTools.isFloatWindowOpAllowed(this)) {
                Toast.makeText(this,"开启悬浮窗失败",Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 12){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if(!Settings.canDrawOverlays(this)){
                    Toast.makeText(this,"权限授予失败,无法开启悬浮窗",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode==14){
            // Only when location becomes available is RemindService started, and its intent is
            // kept in SystemConfig.serviceIntent.
            if(!AndroidTools.locAvailable(this)){
                Toast.makeText(this,"定位权限开启失败",Toast.LENGTH_SHORT).show();
            }else {
                SystemConfig.serviceIntent = new Intent(this,
                        RemindService.class);
                startService(SystemConfig.serviceIntent);
            }
        }
    }
    /**
     * If the location settings screen is missing, the fallback reports under request 11, so
     * onActivityResult checks the overlay state rather than location.
     */
    public void openLocSetting(){
        try {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),14);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent,11);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are handled here; key-down events and other keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                    break;
                // 返回键
                case KeyEvent.KEYCODE_BACK:
                    // The key-up event never reaches super, so default back handling such as
                    // popping the fragment back stack doesn't run, and the activity finishes even
                    // when fragments were stacked.
                    SystemConfig.tokenchange_xlgh=true;
                    SystemConfig.homesname="";
                    SystemConfig.homeename="";
                    ExpressTabActivity.instance.setTabSelected(2, false);
                    this.finish();
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
