/*
 * Runs the settings screen. onCreate fills its rows from NativeDataService storage, static
 * SystemConfig flags, SharedPreferences and SysParam. It then binds toggles that write their new
 * state back to SystemConfig and to storage. Row taps open other screens, the dialer or system
 * settings. Each toggle gets its initial state before its listener is attached, so setting up the
 * screen rewrites no stored value. onResume refreshes the city, location rate, language and theme
 * each time the screen returns. Overlay-permission prompts go through showDialog, which picks an
 * intent by manufacturer and SDK level.
 */
package com.drarolia.metro.best.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaozhanThemeActivity;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.CityActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.ArrayList;
import java.util.Map;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Static reference set in onCreate to the most recently created instance; it stays set after
     * that instance finishes.
     */
    public static SettingActivity instance;
    Context mContext;
    TextView tv_myinfo_about;
    TextView tv_myinfo_city;
    /**
     * versionName and versionCode are filled by getPackageInfo and keep "" and 0 when the package
     * info is null or the lookup throws.
     */
    String versionName = "";
    int versionCode = 0;
    ToggleButton switch_gender;
    ToggleButton switch_windownotice;
    private final String mPageName = getClass().getName();
    TextView tv_myinfo_noticeinfo;
    TextView tv_setting_rate;
    TextView tv_setting_language;
    TextView tv_setting_theme;
    TextView tv_setting_themename;
    LinearLayout lin_setting_theme;
    LinearLayout lin_setting_rate;

    TableRow tr_my_telephone;
    TableRow tr_my_pushnotice;
    TextView tv_my_tel;
    /**
     * Cached phone number from SysParam; the tap handler reads it again rather than trusting this
     * copy.
     */
    String tel;
    /**
     * Private preferences file holding the boolnotice, boolwindownotice and boolsetvoice keys that
     * the three toggle listeners write.
     */
    SharedPreferences preferences;
    ToggleButton switch_finger;
    ToggleButton switch_voice;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_setting);
        // The application context is used for storage and permission checks, and it outlives this
        // activity.
        mContext = this.getApplicationContext();
        instance = this;

        TextView title = (TextView) findViewById(R.id.topbar_title);
        title.setText(getString(R.string.mine_setting));

        LinearLayout goBack = (LinearLayout) findViewById(R.id.topbar_back);
        goBack.setOnClickListener(this);

        TableRow tr_my_city = (TableRow) findViewById(R.id.tr_my_city);   //选择city
        tr_my_city.setOnClickListener(this);
        // The city row is made visible only when TID equals "bugu"; in every other case it keeps
        // the visibility set in the layout.
        if (SystemConfig.TID.equals("bugu")){
            tr_my_city.setVisibility(View.VISIBLE);
        }

        TableRow tr_my_about = (TableRow) findViewById(R.id.tr_my_about);
        tr_my_about.setOnClickListener(this);

        tv_myinfo_about = (TextView) findViewById(R.id.tv_myinfo_about);
        tv_myinfo_noticeinfo = (TextView) findViewById(R.id.tv_myinfo_noticeinfo);

        String loc_city = NativeDataService.getInstance().loadCityname(mContext);
        // The theme map can be null, so every use below checks both the map and its "bgcolor"
        // entry.
        Map<String, String> baozhantheme = NativeDataService.getInstance().loadBaozhantheme(mContext);

        tv_myinfo_city = (TextView) findViewById(R.id.tv_myinfo_city);
        tv_setting_theme = (TextView) findViewById(R.id.tv_setting_theme);
        tv_setting_themename = (TextView) findViewById(R.id.tv_setting_themename);
        tv_setting_rate = (TextView) findViewById(R.id.tv_setting_rate);
        tv_setting_language = (TextView) findViewById(R.id.tv_setting_language);
        lin_setting_theme = (LinearLayout) findViewById(R.id.lin_setting_theme);
        lin_setting_rate = (LinearLayout) findViewById(R.id.lin_setting_rate);

        tr_my_telephone = (TableRow) findViewById(R.id.tr_my_telephone);
        tr_my_telephone.setOnClickListener(this);
        TableRow tr_privacy = (TableRow) findViewById(R.id.tr_privacy);
        tr_privacy.setOnClickListener(this);
        tr_my_pushnotice = (TableRow) findViewById(R.id.tr_my_pushnotice);
        tr_my_pushnotice.setOnClickListener(this);
        tv_my_tel = (TextView) findViewById(R.id.tv_my_tel);

        tv_myinfo_city.setText(loc_city);
        // The theme name is shown only together with the color, so a map holding a name but no
        // color leaves both views unchanged. Color.parseColor throws on a string it cannot parse.
        if (baozhantheme != null && baozhantheme.get("bgcolor") != null) {
            tv_setting_theme.setBackgroundColor(Color.parseColor(baozhantheme.get("bgcolor")));
            tv_setting_themename.setText(baozhantheme.get("name"));
        }

        /**   lin_setting_theme 主题   lin_setting_rate 记录频率**/
        lin_setting_theme.setOnClickListener(this);
        lin_setting_rate.setOnClickListener(this);
        tv_setting_language.setOnClickListener(this);

        getPackageInfo();
        switch_gender = (ToggleButton) findViewById(R.id.switch_gender);  //自动累计距离
        switch_finger = (ToggleButton) findViewById(R.id.switch_finger);
        switch_windownotice = (ToggleButton) findViewById(R.id.switch_windownotice);
        switch_voice = (ToggleButton) findViewById(R.id.switch_voice);
        // Same file name and mode as the listeners use, so the values read here are the ones they
        // committed.
        preferences = getSharedPreferences("native_info_private", Context.MODE_PRIVATE);
        if (preferences != null) {
            // A missing key defaults to false, so auto accumulation starts off until the user
            // enables it.
            SystemConfig.noticeauto = preferences.getBoolean("boolnotice", false);
        }
        SystemConfig.locationRate = NativeDataService.getInstance().loadLocRate(mContext);
        // A stored rate of 15 shows as "15s" here, but onResume runs right after onCreate and
        // replaces this text.
        tv_setting_rate.setText(SystemConfig.locationRate + "s");
        // The toggle and its description line are set together so they stay in step; the listener
        // below keeps the same pairing.
        if (SystemConfig.noticeauto) {
            switch_gender.setChecked(true);
            tv_myinfo_noticeinfo.setText(getString(R.string.mine_auto_accumulat_distance_desc));
        } else {
            switch_gender.setChecked(false);
            tv_myinfo_noticeinfo.setText(getString(R.string.mine_auto_accumulat_distance_desc0));
        }
        // The fingerprint flag is taken from SystemConfig as already loaded; this screen only
        // writes it, through NativeDataService rather than preferences.
        if (SystemConfig.openedFinger) {
            switch_finger.setChecked(true);
        } else {
            switch_finger.setChecked(false);
        }
        // Attached after setChecked above, so the initial state does not fire this listener and
        // rewrite the stored value.
        switch_gender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    SystemConfig.noticeauto = true;
                    tv_myinfo_noticeinfo.setText(getString(R.string.mine_auto_accumulat_distance_desc));
                } else {
                    SystemConfig.noticeauto = false;
                    tv_myinfo_noticeinfo.setText(getString(R.string.mine_auto_accumulat_distance_desc0));
                }
                // commit writes synchronously, so the new value is on disk before the callback
                // returns.
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        editor.putBoolean("boolnotice", SystemConfig.noticeauto);
                        editor.commit();
                    }
                }
            }
        });

        switch_finger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    SystemConfig.openedFinger = true;
                } else {
                    SystemConfig.openedFinger = false;
                }
                NativeDataService.getInstance().saveFingerVerify(mContext, SystemConfig.openedFinger); // 本地保存指纹验证信息
            }
        });

        // The overlay-notice and voice flags are read from SystemConfig as already loaded, while
        // their listeners persist changes to preferences under boolwindownotice and boolsetvoice.
        if (SystemConfig.windownoticeauto) {
            switch_windownotice.setChecked(true);
        } else {
            switch_windownotice.setChecked(false);
        }

        if (SystemConfig.setvoice) {
            switch_voice.setChecked(true);
        } else {
            switch_voice.setChecked(false);
        }

        switch_windownotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

                if (arg1) {
                    SystemConfig.windownoticeauto = true;

                    // On API 23 and above, the overlay permission must be granted separately. The
                    // flag is still set and saved when it is missing; the dialog only asks the
                    // user to grant it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
                        showDialog();
                    }
                } else {
                    SystemConfig.windownoticeauto = false;
                }
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        editor.putBoolean("boolwindownotice", SystemConfig.windownoticeauto);
                        editor.commit();
                    }
                }
            }
        });

        switch_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

                if (arg1) {
                    SystemConfig.setvoice = true;
                    // The voice toggle uses the same overlay-permission check as the window notice
                    // toggle, so turning on either toggle can show the same prompt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
                        showDialog();
                    }
                } else {
                    SystemConfig.setvoice = false;
                }
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        editor.putBoolean("boolsetvoice", SystemConfig.setvoice);
                        editor.commit();
                    }
                }
            }
        });



        // The phone row shows a number only when SysParam has a map with a "tel" entry; otherwise
        // the view keeps its layout text.
        if (SysParam.getSysmap() != null) {
            if (SysParam.getSysmap().get("tel") != null) {
                tel = SysParam.getSysmap().get("tel");
                tv_my_tel.setText(tel);
            }
        }

    }

    /**
     * Shows a two-button prompt about the overlay permission. On confirm, it opens a permission
     * screen chosen by manufacturer and SDK level, then dismisses the dialog. On cancel, it only
     * dismisses.
     */
    public void showDialog(){
        ArrayList<String> btnText = new ArrayList<>();
        btnText.add("立即设置");
        btnText.add("取消");
        final NormalDialog   confirmDialog=new NormalDialog(this, "提示", "开启系统悬浮框权限才能收到提醒噢！\n", btnText);
        confirmDialog.show();
        confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                //小米、魅族手机跳转到应用权限管理界面
                if ("Xiaomi".equals(Build.MANUFACTURER) || "Meizu".equals(Build.MANUFACTURER)) {
                    // For the two listed manufacturers, openSetting is tried first, because it
                    // targets their app permission editor.
                    openSetting();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The "package:" URI scopes the overlay settings page to this app. It is
                    // started through MainActivity.instance with request code 12, so that
                    // activity, not this one, receives the result.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    MainActivity.instance.startActivityForResult(intent, 12);
                } else {
                    // Below API 23 there is no overlay permission screen, so the app details
                    // fallback in openSetting is used.
                    openSetting();
                }
                // The dialog is dismissed only if it is still showing, which avoids dismissing one
                // that is already gone.
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }
    /**
     * Tries an explicit permission-editor component first. If no such activity exists,
     * ActivityNotFoundException sends the user to the platform's app details page for this
     * package. Both routes use request code 11, which onActivityResult passes to its default
     * branch.
     */
    public void openSetting(){
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.setComponent(componentName);
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(localIntent,11);
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(localIntent, 11);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is dispatched by view id; each row registered with this listener in onCreate
        // has a case here.
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.tr_my_telephone:
                if (SysParam.getSysmap() != null) {
                    if (SysParam.getSysmap().get("tel") != null) {
                        tel = SysParam.getSysmap().get("tel");
                        // ACTION_DIAL only opens the dialer with the number filled in; it places
                        // no call and needs no call permission.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + tel);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tr_privacy:
                Map mapPrivacy = NativeDataService.getInstance().loadPrivacy(mContext);
                // The browser screen opens only when a privacy link is stored, and it receives the
                // title and url as extras.
                if (mapPrivacy.get("privacyLink") != null) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("title", getString(R.string.privacy));
                    intent.putExtra("url", mapPrivacy.get("privacyLink").toString());
                    startActivity(intent);
                }
                break;
            case R.id.tr_my_pushnotice:
                AndroidTools.openSetting(mContext);
                break;
            case R.id.tv_setting_language:
                // Language and rate settings share SubwayBaseActivity, and the "target" extra
                // names the fragment it should show.
                Intent languageIntent = new Intent(this, SubwayBaseActivity.class);
                languageIntent.putExtra("target", "SettingLanguageFragment");
                startActivity(languageIntent);
                break;
            case R.id.lin_setting_theme:  //更换主题界面
                // Started without a result, so the new theme appears through the reload in
                // onResume rather than onActivityResult.
                Intent intent = new Intent(this, BaozhanThemeActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_setting_rate:
                Intent settingIntent = new Intent(this, SubwayBaseActivity.class);
                settingIntent.putExtra("target", "SettingLocationRateFragment");
                startActivity(settingIntent);
                break;
            case R.id.tr_my_about:
                Intent intentabout = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intentabout);
                break;
            case R.id.tr_my_city:
                Intent intentcity = new Intent(this, CityActivity.class);
                // The "from" extra tells CityActivity that this screen opened it.
                intentcity.putExtra("from", "setting");
                startActivity(intentcity);
                break;
        }
    }

    /**
     * Shows the app's versionName in the about row. If the lookup throws NameNotFoundException,
     * the trace is printed and the row keeps its layout text.
     */
    private void getPackageInfo() {
        try {
            PackageInfo info = Waiter.getAppPackageInfo(getApplication());
            if (info != null) {
                versionCode = info.versionCode;
                versionName = info.versionName;
                tv_myinfo_about.setText(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no data intent returns early, so no branch runs for it.
        if (data == null || data.equals("")) {
            return;
        }
        switch (requestCode) {
            // Request code 1 reloads the theme map and repaints the swatch and name with the same
            // null checks as onCreate.
            case 1:
                Map<String, String> baozhantheme = NativeDataService.getInstance().loadBaozhantheme(mContext);
                if (baozhantheme != null) {
                    if (baozhantheme.get("bgcolor") != null) {
                        tv_setting_theme.setBackgroundColor(Color.parseColor(baozhantheme.get("bgcolor")));
                        tv_setting_themename.setText(baozhantheme.get("name"));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The city label is reloaded only while MainActivity.haslocationRequest is false.
        if (MainActivity.haslocationRequest == false) {
            String loc_city = NativeDataService.getInstance().loadCityname(mContext);
            tv_myinfo_city.setText(loc_city);
        }
        // Every "15" in the resource text is replaced by the current rate. For example, a rate of
        // 30 turns each "15" into "30"; with a rate of 15 the text is unchanged.
        String rate = getString(R.string.mine_set_rate_content).replace("15", "" + SystemConfig.locationRate);
        tv_setting_rate.setText(rate);
        // Waiter.getlanguage maps the stored app language to the label shown in the row.
        tv_setting_language.setText(Waiter.getlanguage(SystemConfig.appLanguage));
        // The theme is reloaded on every resume, so a change made in the theme screen shows as
        // soon as the user returns here.
        Map<String, String> baozhantheme = NativeDataService.getInstance().loadBaozhantheme(mContext);
        if (baozhantheme != null) {
            if (baozhantheme.get("bgcolor") != null) {
                tv_setting_theme.setBackgroundColor(Color.parseColor(baozhantheme.get("bgcolor")));
                tv_setting_themename.setText(baozhantheme.get("name"));
            }
        }
    }

}
