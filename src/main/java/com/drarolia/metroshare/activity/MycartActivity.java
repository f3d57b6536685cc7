/*
 * Shows the signed-in user's coupons or ticket orders in one pull-to-load-more list, with a paging
 * loader for each kind. Taps on the two card images switch between the kinds by swapping the list
 * adapter, and the three filter tabs reload coupons with a different sort or deadline filter. Each
 * loader fetches one page of 10 on an AsyncTask through ScService, then reads the rows and total
 * from static fields on UserCouponCode or OrderDetail. The `ispost` flag keeps to one request at a
 * time, and every reset clears the list, page and stored total before the first page is fetched
 * again.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.MycardAdapter;
import com.drarolia.metroshare.adapter.MyticketAdapter;
import com.drarolia.metroshare.entity.mall.OrderDetail;
import com.drarolia.metroshare.entity.mall.UserCouponCode;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.ScService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MycartActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Coupon adapter; it is bound to the list at start and again when the coupon card is chosen.
     */
    MycardAdapter adapter;
    /**
     * Ticket adapter; it is bound only after the goods card is tapped.
     */
    MyticketAdapter adapter_t;
    Context mContext;
    LinearLayout lin_null;
    RefreshListView refreshListView;
    ImageView card_coupon,card_goods;
    LinearLayout lin_state;
    TextView tv_state0,tv_state1,tv_state2;
    GradientDrawable myGrad0,myGrad1,myGrad2;
    private final String mPageName = getClass().getName();
    static final int CARDTYPE_COUPON=0;
    static final int CARDTYPE_TICKET=1;

    /**
     * Coupon rows gathered so far; each loaded page is appended, and a tab change replaces the
     * list.
     */
    ArrayList<UserCouponCode> list;
    /**
     * Ticket rows gathered so far; it stays null until the goods card is first tapped.
     */
    ArrayList<OrderDetail> list_t;
    /**
     * Last page loaded successfully. It is raised before each request and lowered again if the
     * request fails, so a retry asks for the same page.
     */
    int page=0;
    /**
     * Sent as the "state" query value: 0 for coupons, 1 after switching to tickets. Coupon taps
     * open details only while it is 0.
     */
    int state=0 ;
    /**
     * Sent as "deadlineSearch": 2 for the first two tabs, 1 for the third tab.
     */
    int deadlineSearch=2;
    /**
     * Pages implied by the server total at 10 rows per page; it is compared with `page` to decide
     * when the list is over.
     */
    int totalpage=0;
    String orderBy="CreateTime";
    /**
     * True while a request is running; loaders and tab switches return early while it is set.
     */
    boolean ispost=false;
    /**
     * Selects which loader, adapter data and click target are used: CARDTYPE_COUPON or
     * CARDTYPE_TICKET.
     */
    int cardtype=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        mContext=getApplicationContext();
        LinearLayout backbtn=(LinearLayout)findViewById(R.id.topbar_back);
        backbtn.setOnClickListener(this);

        lin_null = (LinearLayout) findViewById(R.id.lin_common_null);
        lin_state = (LinearLayout) findViewById(R.id.lin_state);
        card_coupon = (ImageView) findViewById(R.id.card_coupon);
        card_goods= (ImageView) findViewById(R.id.card_goods);

        refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
        adapter = new MycardAdapter(mContext, null);
        refreshListView.setAdapter(adapter);
        adapter_t=new MyticketAdapter(mContext,null);

        tv_state0= (TextView) findViewById(R.id.tv_state0);
        tv_state1= (TextView) findViewById(R.id.tv_state1);
        tv_state2= (TextView) findViewById(R.id.tv_state2);
        tv_state0.setOnClickListener(this);
        tv_state1.setOnClickListener(this);
        tv_state2.setOnClickListener(this);

        card_coupon.setOnClickListener(this);
        card_goods.setOnClickListener(this);

        myGrad0 = (GradientDrawable)tv_state0.getBackground();
        myGrad1 = (GradientDrawable)tv_state1.getBackground();
        myGrad2 = (GradientDrawable)tv_state2.getBackground();

        // The clicked row's type depends on the current card type, so the cast must match the
        // adapter that is bound.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long arg3) {
                if(cardtype==CARDTYPE_COUPON){
                    UserCouponCode obj = (UserCouponCode) adapterView
                            .getItemAtPosition(position);
                    if (state == 0) {
                        Intent intent= new Intent(mContext, MycartDetailActivity.class);
                        Bundle bundle= new Bundle();
                        bundle.putSerializable("obj", obj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else if(cardtype==CARDTYPE_TICKET){
                    OrderDetail obj = (OrderDetail) adapterView
                            .getItemAtPosition(position);
                    Intent intent= new Intent(mContext, MyTicketDetailActivity.class);
                    Bundle bundle= new Bundle();
                    bundle.putSerializable("obj", obj);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        // The list and the static total are reset before the adapter is bound and the first page
        // is requested. A total of 0 fails the "all loaded" check, so the fetch always goes ahead.
        list = new ArrayList<UserCouponCode>();
        UserCouponCode.setTotal(0);
        setViewData();
        setUpListener();
        getCouponList();
    }

    @Override
    public void onClick(View view) {
        int ID = view.getId();
        switch (ID) {
            case R.id.topbar_back: {
                this.finish();
            }
            break;
            case R.id.card_coupon: {
                // Ignored while a load is running, because onPostExecute appends to whatever
                // `list` is at that moment and would fill the freshly reset list.
                if(ispost)
                    return;
                card_coupon.setBackgroundResource((R.drawable.bg_card_w));
                card_goods.setBackground(null);
                lin_state.setVisibility(View.VISIBLE);
                cardtype=CARDTYPE_COUPON;
                page=0;
                list = new ArrayList<UserCouponCode>();
                // A null total makes getCouponList skip its "everything already loaded" shortcut.
                UserCouponCode.setTotal(null);
                setViewData();
                state = 0;
                deadlineSearch = 2;
                orderBy = "CreateTime";
                getCouponList();

                myGrad0.setColor(Color.parseColor("#eeeeee"));
                myGrad1.setColor(Color.parseColor("#ccc0ea"));
                myGrad2.setColor(Color.parseColor("#ccc0ea"));
                // The adapter is swapped after the fetch starts. The fetch result is only applied
                // later on the UI thread, so the order is harmless.
                refreshListView.setAdapter(adapter);
                break;
            }
            case R.id.card_goods: {
                if(ispost)
                    return;
                // The filter tabs are hidden because they only drive coupon queries.
                card_goods.setBackgroundResource((R.drawable.bg_card_w));
                card_coupon.setBackground(null);
                lin_state.setVisibility(View.GONE);
                cardtype=CARDTYPE_TICKET;
                page=0;
                list_t = new ArrayList<OrderDetail>();
                // A total of 0, like null, fails the "> 0" test in getTicketList, so the first
                // ticket page is always requested.
                OrderDetail.setTotal(0);
                setViewData();
                state = 1;
                deadlineSearch = 2;
                orderBy = "CreateTime";
                getTicketList();

                myGrad0.setColor(Color.parseColor("#eeeeee"));
                myGrad1.setColor(Color.parseColor("#ccc0ea"));
                myGrad2.setColor(Color.parseColor("#ccc0ea"));
                refreshListView.setAdapter(adapter_t);
                break;
            }
            case R.id.tv_state0: {
                // Clearing isOver lets the list offer "load more" again after an earlier list was
                // fully read.
                refreshListView.isOver=false;
                if(ispost)
                    return;
                page=0;
                list = new ArrayList<UserCouponCode>();
                UserCouponCode.setTotal(null);
                setViewData();
                state = 0;
                deadlineSearch = 2;
                orderBy = "CreateTime";
                getCouponList();

                myGrad0.setColor(Color.parseColor("#eeeeee"));
                myGrad1.setColor(Color.parseColor("#ccc0ea"));
                myGrad2.setColor(Color.parseColor("#ccc0ea"));
                break;
            }
            case R.id.tv_state1: {
                if(ispost)
                    return;
                page=0;
                refreshListView.isOver=false;
                list = new ArrayList<UserCouponCode>();
                UserCouponCode.setTotal(null);
                setViewData();
                state = 0;
                deadlineSearch = 2;
                // Same query as the first tab, but sorted by "Deadline" instead of "CreateTime".
                orderBy = "Deadline";
                getCouponList();

                myGrad1.setColor(Color.parseColor("#eeeeee"));
                myGrad0.setColor(Color.parseColor("#ccc0ea"));
                myGrad2.setColor(Color.parseColor("#ccc0ea"));
                break;
            }
            case R.id.tv_state2: {
                if(ispost)
                    return;
                page=0;
                refreshListView.isOver=false;
                list = new ArrayList<UserCouponCode>();
                UserCouponCode.setTotal(null);
                setViewData();
                // `state` is left as is here, so it keeps whatever value the coupon path set (0).
                deadlineSearch = 1;
                orderBy = "CreateTime";
                getCouponList();

                myGrad2.setColor(Color.parseColor("#eeeeee"));
                myGrad1.setColor(Color.parseColor("#ccc0ea"));
                myGrad0.setColor(Color.parseColor("#ccc0ea"));
                break;
            }
        }

    }


    /**
     * Always rebinds the coupon adapter to `list`, even in ticket mode, and re-enables load-more
     * once the list has rows.
     */
    private void setViewData() {
        adapter.list = list;
        adapter.notifyDataSetChanged();

        if (list != null && list.size() > 0) {
            if (refreshListView.isGetMoreable == false)
                refreshListView.isGetMoreable = true;
        }

    }

    /**
     * The list's load-more callback dispatches to whichever loader matches the current card type.
     */
    private void setUpListener() {
        refreshListView
                .setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {

                    @Override
                    public void getMoreList() {
                        if(cardtype==CARDTYPE_COUPON){
                            getCouponList();
                        }else  if(cardtype==CARDTYPE_TICKET){
                            getTicketList();
                        }
                    }
                });
    }


    /**
     * Loads the next page of coupons and appends it to `list`. Call order per request: set ispost,
     * clear the static result list, then page++ and the service call on a worker thread, then
     * onPostExecute on the UI thread.
     */
    private void getCouponList() {
        if(ispost)
            return;
        ispost=true;
        // The static result holder is cleared first, so the list read in onPostExecute is not left
        // over from an earlier call.
        UserCouponCode.setUserCouponCodeList(null);
        // When the known total equals the rows already held, nothing is fetched. For example, with
        // a total of 25 and 25 rows held, load-more is switched off and, since page 3 ≥ totalpage
        // 3, the list is marked over.
        if (UserCouponCode.getTotal() != null
                && UserCouponCode.getTotal() > 0
                && list != null
                && UserCouponCode.getTotal() == list.size()) {
            refreshListView.isGetMoreable = false;
            if (page >= totalpage && page > 1) {
                refreshListView.isOver = true;
            }

            // ispost must be cleared on this early return too, or every later load would be
            // blocked.
            ispost=false;
            return;
        }

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                // The page is raised on the worker thread and undone in onPostExecute unless the
                // result is 0.
                page++;
                Map<String, Object> map = new HashMap<String, Object>();
                // The last known total (possibly null) is sent as "count" alongside the 10-row
                // page size.
                map.put("count", UserCouponCode.getTotal());
                map.put("rows", 10);
                map.put("page", page);
                map.put("state", state);
                map.put("deadlineSearch", deadlineSearch);
                map.put("orderBy", orderBy);

                Integer result = ScService.getInstance().doGetCouponList(map,
                        mContext, getApplication());
                return result;
            }

            protected void onPostExecute(Integer result) {
                ispost=false;
                if (result == null || result != 0)
                    page--;
                if (result != null) {
                    refreshListView.onRefreshComplete();
                    refreshListView.onGetMoreComplete();
                    if (result == 0) {
                        List<UserCouponCode> result_list = UserCouponCode
                                .getUserCouponCodeList();
                        // Integer division: a total of 25 gives 25/10+1 = 3 pages, and a total of
                        // 20 also gives 3.
                        totalpage = UserCouponCode.getTotal() / 10
                                + 1;
                        if (result_list != null && result_list.size() > 0) {
                            list.addAll(result_list);
                            adapter.list=list;
                            adapter.notifyDataSetChanged();

                            // Fewer than 10 rows means this was the last page, so load-more is
                            // turned off.
                            if (result_list.size() < 10) {
                                refreshListView.isGetMoreable = false;
                            } else {
                                refreshListView.isGetMoreable = true;
                            }
                        } else {
                            refreshListView.isGetMoreable = false;
                        }
                        // Chooses between the empty view and the list now that the data has
                        // changed.
                        rollbackPage();

                    } else if (result == 40001) {
                        // For result 40001 the call is retried only when stored login info is
                        // non-empty. ispost is already false at this point, so the retry can run.
                        String userLoginString = NativeDataService.getInstance()
                                .loadLoginInfo(mContext, getApplication());
                        if (userLoginString == null
                                || userLoginString.equals("")) {
                        } else {
                            getCouponList();
                        }
                    }
                }
            }
        }.execute();

    }

    /**
     * Ticket version of getCouponList, with the same guard, paging and retry steps, reading
     * OrderDetail's static list and total into list_t and adapter_t.
     */
    private void getTicketList() {
        if(ispost)
            return;
        ispost=true;
        OrderDetail.setOrderDetailList(null);
        // Skips the request when every ticket counted in the total is already in list_t.
        if (OrderDetail.getTotal() != null
                && OrderDetail.getTotal() > 0
                && list_t != null
                && OrderDetail.getTotal() == list_t.size()) {
            refreshListView.isGetMoreable = false;
            if (page >= totalpage && page > 1) {
                refreshListView.isOver = true;
            }

            ispost=false;
            return;
        }

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                page++;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("count", OrderDetail.getTotal());
                map.put("rows", 10);
                map.put("page", page);
                map.put("state", state);
                map.put("deadlineSearch", deadlineSearch);
                map.put("orderBy", orderBy);

                Integer result = ScService.getInstance().doGetTicketList(map,
                        mContext, getApplication());
                return result;
            }

            protected void onPostExecute(Integer result) {
                ispost=false;
                // A null or non-zero result undoes the page++ from doInBackground.
                if (result == null || result != 0)
                    page--;
                if (result != null) {
                    refreshListView.onRefreshComplete();
                    refreshListView.onGetMoreComplete();
                    if (result == 0) {
                        ArrayList<OrderDetail> result_list = OrderDetail
                                .getOrderDetailList();
                        // Same 10-rows-per-page count as for coupons, e.g. a total of 7 gives 1
                        // page.
                        totalpage = OrderDetail.getTotal() / 10
                                + 1;
                        if (result_list != null && result_list.size() > 0) {
                            list_t.addAll(result_list);
                            adapter_t.list=list_t;
                            adapter_t.notifyDataSetChanged();

                            // A short page ends paging for tickets.
                            if (result_list.size() < 10) {
                                refreshListView.isGetMoreable = false;
                            } else {
                                refreshListView.isGetMoreable = true;
                            }
                        } else {
                            refreshListView.isGetMoreable = false;
                        }
                        rollbackPage();

                    } else if (result == 40001) {
                        String userLoginString = NativeDataService.getInstance()
                                .loadLoginInfo(mContext, getApplication());
                        if (userLoginString == null
                                || userLoginString.equals("")) {
                        } else {
                            getTicketList();
                        }
                    }
                }
            }
        }.execute();


    }
    /**
     * Shows lin_null when the current kind's list is empty, otherwise shows the list. It marks the
     * list over once load-more is off and the last page has been reached past page 1: with
     * totalpage 3 and page 3 it is over, but a single page never sets isOver.
     */
    private void rollbackPage(){
        if(cardtype==CARDTYPE_COUPON){
            if (list == null || list.size() == 0) {
                lin_null.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
            } else {
                if (!refreshListView.isGetMoreable) {
                    if (page >= totalpage && page > 1) {
                        refreshListView.isOver = true;
                    }
                }
                refreshListView.setVisibility(View.VISIBLE);
                lin_null.setVisibility(View.GONE);
            }
        }else if(cardtype==CARDTYPE_TICKET){
            if (list_t == null || list_t.size() == 0) {
                lin_null.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
            } else {
                if (!refreshListView.isGetMoreable) {
                    if (page >= totalpage && page > 1) {
                        refreshListView.isOver = true;
                    }
                }
                refreshListView.setVisibility(View.VISIBLE);
                lin_null.setVisibility(View.GONE);
            }
        }

    }

}
