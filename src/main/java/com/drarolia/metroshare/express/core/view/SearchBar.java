/*
 * Builds a route search bar from the top_search layout and wires its icons and two text fields to
 * other screens. The chosen start and end stop names and ids live in static SystemConfig fields
 * shared with the rest of the app. The fields show those names, the swap icon exchanges them, and
 * the query icon reads the ids to open the route screen. Picker screens are started for a result
 * through the host, which must be a MainActivity. RESULT_SITE_START or RESULT_SITE_END tells the
 * host which end the pick fills in.
 */
package com.drarolia.metroshare.express.core.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.activity.XlAllLineActivity;
import com.drarolia.metroshare.common.Waiter;

public class SearchBar extends LinearLayout {


    /**
     * These views are static, so each SearchBar built by init overwrites them with its own views.
     */
    public static ImageView topbar_list;
    public static ImageView btn_exchange;
    /**
     * 底部搜索
     */
    public static ImageView tabbar_search;
    public EditText edt_start_site; //起点
    public EditText edt_end_site; //终点
    public LinearLayout searchbottom;

    public View topserarch;

    Context context;

    /**
     * Only this constructor inflates and wires the layout. The other three leave topserarch null
     * and add no children.
     */
    public SearchBar(final Context context, final LayoutInflater inflater) {

        super(context);
        this.context = context;
        this.topserarch = inflater.inflate(R.layout.top_search, null);
        this.init();
        this.addView(this.topserarch);

    }

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The swap listener below uses the edit fields before they are looked up further down. This
     * works because it reads them only when clicked, after init has finished.
     */
    void init() {

        //线路图
        this.topbar_list = (ImageView) this.topserarch.findViewById(R.id.topbar_list);
        this.btn_exchange = (ImageView) this.topserarch.findViewById(R.id.btn_exchange);


        this.topbar_list.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The line map reuses the start request code, so its result is handled as a
                // start-stop pick.
                final Intent intent = new Intent(SearchBar.this.context, XlAllLineActivity.class);
                ((MainActivity) SearchBar.this.context).startActivityForResult(intent, SystemConfig.RESULT_SITE_START);

            }
        });
        //交换起始位置

        this.btn_exchange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {


                // Example: start "A" with id "1" and end "B" with id "2" become start "B"/"2" and
                // end "A"/"1". Names and ids are swapped separately, so both swaps must stay
                // together or a name would point at the wrong id.
                final String homesname = SystemConfig.homesname;
                SystemConfig.homesname = SystemConfig.homeename;
                SystemConfig.homeename = homesname;
                SearchBar.this.edt_start_site.setText(SystemConfig.homesname);
                SearchBar.this.edt_end_site.setText(SystemConfig.homeename);

                final String homessid = SystemConfig.homessid;
                SystemConfig.homessid = SystemConfig.homeesid;
                SystemConfig.homeesid = homessid;


            }
        });

        //输入起点，终点：
        this.edt_start_site = (EditText) this.topserarch.findViewById(R.id.edt_start_site);
        this.edt_end_site = (EditText) this.topserarch.findViewById(R.id.edt_end_site);

        // The fields are prefilled from shared state, so a new bar shows the selection already
        // made.
        this.edt_start_site.setText(SystemConfig.homesname);
        this.edt_end_site.setText(SystemConfig.homeename);

        this.edt_start_site.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                final Intent intent = new Intent(SearchBar.this.context, SubwayBaseActivity.class);
                intent.putExtra("target", SystemConfig.SEARCH_FRAGMENT);
                // The resultcode extra mirrors the request code, so the picker knows which end it
                // is choosing.
                intent.putExtra("resultcode", SystemConfig.RESULT_SITE_START);
                ((MainActivity) SearchBar.this.context).startActivityForResult(intent, SystemConfig.RESULT_SITE_START);

            }
        });

        this.edt_end_site.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                final Intent intent = new Intent(SearchBar.this.context, SubwayBaseActivity.class);
                intent.putExtra("target", SystemConfig.SEARCH_FRAGMENT);
                intent.putExtra("resultcode", SystemConfig.RESULT_SITE_END);
                ((MainActivity) SearchBar.this.context).startActivityForResult(intent, SystemConfig.RESULT_SITE_END);

            }
        });

        //查询
        final ImageView btn_chaxun = (ImageView) this.topserarch.findViewById(R.id.btn_chaxun);
        btn_chaxun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Nothing happens until both a start id and an end id are non-empty.
                if (SystemConfig.homessid.length() > 0 && SystemConfig.homeesid.length() > 0) {

                    if (SystemConfig.homessid.equals(SystemConfig.homeesid)) {

                        // Picking the same stop at both ends shows an error instead of searching.
                        Waiter.alertErrorMessage("请选择不同的起点和终点", SearchBar.this.context);
                    } else {

                        // Only the ids are passed on; the route screen gets no names.
                        final Intent intent = new Intent(SearchBar.this.context, XianluActivity.class);
                        intent.putExtra("ssid", SystemConfig.homessid);
                        intent.putExtra("esid", SystemConfig.homeesid);
                        SearchBar.this.context.startActivity(intent);
                    }
                }
            }
        });
    }
}
