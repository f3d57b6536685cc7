/*
 * Shows the details of one user coupon passed in through the intent and, for some coupons, fetches
 * its code and QR image from the service. onCreate binds the views and fills the text fields from
 * the coupon. It then picks one of three display modes from the store flag and the virtual product
 * ID. For a store coupon without a virtual product ID, getCouponDetail runs in the background and
 * fills the code and QR image from the static codestr and codeurl fields after a zero result.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.ShopCartAdapter;
import com.drarolia.metroshare.entity.mall.Region;
import com.drarolia.metroshare.entity.mall.UserCouponCode;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;
import java.util.Map;

public class MycartDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    ShopCartAdapter adapter;
    Context mContext;
    private boolean refreshloading = false;
    private final String mPageName = getClass().getName();
    private UserCouponCode obj;

    TextView tv_couponPriceName,tv_couponName,tv_periodDateView,code,tv_couponName0,tv_periodDateView0,tv_brief;
    ImageView coupon_qrcode;
    /**
     * Static and shared by every instance. This class only clears them in onCreate and reads them
     * in getCouponDetail's post-execute step, so a zero result only shows a code if they were
     * filled while the request ran.
     */
    public static String codestr="";
    public static String codeurl="";
    /**
     * Set only for store coupons, and sent as the "codeID" request parameter by getCouponDetail.
     */
    private String codeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_detail);
        mContext = getApplicationContext();
        LinearLayout backbtn = (LinearLayout) findViewById(R.id.topbar_back);
        backbtn.setOnClickListener(this);

        tv_couponPriceName=(TextView)findViewById(R.id.tv_couponPriceName);
        tv_couponName=(TextView)findViewById(R.id.tv_couponName);
        tv_periodDateView=(TextView)findViewById(R.id.tv_periodDateView);
        code=(TextView)findViewById(R.id.code);
        tv_couponName0=(TextView)findViewById(R.id.tv_couponName0);
        tv_periodDateView0=(TextView)findViewById(R.id.tv_periodDateView0);
        tv_brief=(TextView)findViewById(R.id.tv_brief);
        coupon_qrcode=(ImageView)findViewById(R.id.coupon_qrcode);
        // Cleared on each create so that a failed or empty fetch cannot show the code or QR URL
        // left by an earlier coupon.
        codestr="";
        codeurl="";

        Intent intent = getIntent();
        // Without an "obj" extra, every field keeps its layout default and no request is made.
        if (intent.getSerializableExtra("obj") != null) {
            obj = (UserCouponCode) intent.getSerializableExtra("obj");
            tv_couponPriceName.setText(Html.fromHtml(obj.getCouponPriceName()));
            tv_couponName.setText(obj.getCouponName());
            tv_periodDateView.setText(obj.getPeriodDateView());
            tv_couponName0.setText(obj.getCouponName());
            tv_periodDateView0.setText(obj.getPeriodDateView());
            tv_brief.setText(obj.getBrief());

            // getIsStore must be non-null here. For example, a store flag of 1 with an empty
            // virtual product ID fetches the code; a flag of 1 with a virtual product ID shows the
            // stored code as text and hides the QR image.
            if(obj.getIsStore().equals(1)){
                codeID= obj.getCodeID();
                if(obj.getVirtualProductID()==null||obj.getVirtualProductID().length()==0){
                    getCouponDetail();
                }else{
                    code.setText(obj.getCode());
                    coupon_qrcode.setVisibility(View.GONE);
                    code.setVisibility(View.VISIBLE);
                }

            }else{
                // For a non-store coupon, a virtual product ID shows the text code. Otherwise both
                // the code and the QR image are hidden.
                if(obj.getVirtualProductID()!=null&&obj.getVirtualProductID().length()>0){
                    code.setText(obj.getCode());
                    code.setVisibility(View.VISIBLE);
                    coupon_qrcode.setVisibility(View.GONE);
                }else{
                    coupon_qrcode.setVisibility(View.GONE);
                    code.setVisibility(View.GONE);
                }
            }
        }


    }



    @Override
    public void onClick(View view) {
        int ID = view.getId();
        switch (ID) {
            case R.id.topbar_back: {
                this.finish();
            }
            break;
        }

    }

    /**
     * Builds the request from codeID on a background thread; the service call's Integer result
     * decides the outcome on the UI thread.
     */
    private void getCouponDetail() {

        Region.setRegionList(null);

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("codeID", codeID);
                Integer result = ScService.getInstance().doGetCouponDetail(map,
                        getApplicationContext(), getApplication());
                return result;
            }

            protected void onPostExecute(Integer result) {
                // A null or non-zero result leaves the views as they are. The QR image loads only
                // when codeurl is non-empty, so an empty URL still shows codestr as text.
                if (result != null && result == 0) {
                    code.setText(codestr);
                    String url= codeurl;
                    if (url.length() > 0) {
                        Glide.with(getApplicationContext()).load(url).into(coupon_qrcode);
                    }
                }

            }
        }.execute();

    }



}
