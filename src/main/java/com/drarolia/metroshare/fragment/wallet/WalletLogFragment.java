/*
 * Shows one wallet token's transaction history: a header with balance and worth, a paged
 * RecyclerView log, pull-to-refresh and load-more when scrolled to the end. On creation it reads
 * resend hashes from the local database, shows any cached log JSON for this address and token,
 * then fetches page one in the background through WalletService. Each successful fetch reads its
 * rows from the shared MetroCoinLog instance list and advances pageNo. The first page replaces the
 * shown list and later pages are appended. A true static backrefresh flag makes onResume reload
 * from page one.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.activity.wallet.WalletSendActivity;
import com.drarolia.metroshare.adapter.RefreshWalletLogAdapter;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.service.WalletService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WalletLogFragment extends ExpressFragment implements View.OnClickListener{

    LinearLayout topbar_back;
    LinearLayout lin_null;
    TextView topbar_title;
    TextView tv_log_banlance;
    TextView tv_log_totalassets;
    TextView tv_wallet_unit;
    SwipeRefreshLayout swipeRefreshLayout;
    Button btn_wallet_in;
    Button btn_wallet_out;
    View topView;
    /**
     * Wallet whose log is shown; onCreateView overwrites anything set through setObj with the
     * hosting activity's intent extra.
     */
    MetroWallet obj;
    /**
     * Static, so it is shared by every instance; onResume reloads only when it is true, then
     * clears it.
     */
    public static boolean backrefresh;
    /**
     * Resend transaction hashes joined with no separator, so a hash is tested by substring
     * containment rather than by list membership.
     */
    public static String resend_tx_hash="";

    RecyclerView refreshListView;
    RefreshWalletLogAdapter adapter;
    ArrayList<MetroCoinLog> list;

    /**
     * Index of the last visible row, kept current by onScrolled so the idle check can tell whether
     * the end was reached.
     */
    private int lastVisibleItem;
    /**
     * Next page to request; starts at 1 and is incremented only after a fetch returns 0.
     */
    private int pageNo = 1;

    private LinearLayoutManager linearLayoutManager;

    public MetroWallet getObj() {
        return obj;
    }

    public void setObj(MetroWallet obj) {
        this.obj = obj;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_wallet_log, container, false);
        // The activity's intent must carry a MetroWallet under "obj", since the header, title,
        // queries and clicks all dereference it.
        obj = (MetroWallet)getActivity().getIntent().getExtras().getSerializable("obj");

        topbar_back = (LinearLayout)v.findViewById(R.id.topbar_back);
        lin_null = (LinearLayout)v.findViewById(R.id.lin_common_null);
        topbar_title = (TextView)v.findViewById(R.id.topbar_title);
        tv_log_banlance=(TextView) v.findViewById(R.id.tv_log_banlance);
        tv_log_totalassets=(TextView) v.findViewById(R.id.tv_wallet_totalassets);
        tv_wallet_unit=(TextView) v.findViewById(R.id.tv_wallet_unit);

        refreshListView = (RecyclerView) v.findViewById(R.id.refreshListView);
        btn_wallet_in = (Button)v.findViewById(R.id.btn_wallet_in);
        btn_wallet_out = (Button)v.findViewById(R.id.btn_wallet_out);

        // Runs before the adapter is built because the adapter receives the resend hash string at
        // construction; later values are pushed through adapter.resendHash in getLog.
        getresendList();
        // Starts with a null list; initLog or getLog fills adapter.list later.
        adapter = new RefreshWalletLogAdapter(getActivity(), null, SystemConfig.address,resend_tx_hash);
        //创建线性布局

        linearLayoutManager = new LinearLayoutManager(getActivity());
        //垂直方向
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //给RecyclerView设置布局管理器
        refreshListView.setLayoutManager(linearLayoutManager);
        //给RecyclerView设置适配器
        refreshListView.setAdapter(adapter);

        tv_log_banlance.setText(obj.getBalance());
        // In CNY mode worth is multiplied by the exchange rate and shown with two decimals, e.g.
        // worth 2 at rate 6.5 gives "13.00"; otherwise a "$" unit is set and worth is shown
        // unformatted.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        if(SystemConfig.currencyUnit.equals("CNY")) {
            tv_log_totalassets.setText(decimalFormat.format(obj.getWorth()*SystemConfig.exchangeRate));
        }
        else{
            tv_wallet_unit.setText("$");
            tv_log_totalassets.setText(""+obj.getWorth());
        }

        // Strips the wrapper from ERC20 names, e.g. "Erc20(ABC)" becomes "ABC"; the same stripping
        // names the token for the detail screen.
        topbar_title.setText(obj.getName().replace("Erc20(","").replace(")",""));


        topbar_back.setOnClickListener(this);
        btn_wallet_in.setOnClickListener(this);
        btn_wallet_out.setOnClickListener(this);

        ((GradientDrawable)btn_wallet_in.getBackground()).setColor(getResources().getColor(R.color.blue_483ed6));
        ((GradientDrawable)btn_wallet_out.getBackground()).setColor(getResources().getColor(R.color.red_fd4b47));


        list = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);  // 圆圈颜色
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 2000 ms delay, resets to page one with an empty list and starts the
                // fetch; the spinner is hidden as soon as the async task starts, not when it
                // finishes.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        list = new ArrayList<>();
                        getLog();
                        swipeRefreshLayout.setRefreshing(false);  // 收起圆圈
                    }
                }, 2000);
            }
        });

        // 添加滚动监听
        refreshListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //判断RecyclerView的状态 是空闲时，同时，是最后一个可见的ITEM时才加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Fires only when scrolling stops with the last row visible, e.g. 20 rows and
                    // lastVisibleItem 19; the next page is requested 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //更新数据源，提示适配器更新
                            getLog();
                        }
                    }, 1000);  // 延时显示
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后一个可见的ITEM
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        adapter.setOnItemClickListener(new RefreshWalletLogAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                // Positions at or past the end of list are ignored, e.g. list size 20 and position
                // 20 returns without action.
                if(list.size()<=position)
                    return;
                MetroCoinLog metroCoinLog = list.get(position);
                // An entry with no error flag or flag "0" opens the detail screen; any other flag
                // value is treated as a failed transfer.
                if(metroCoinLog.getIsError() == null || metroCoinLog.getIsError().equals("0")) {
                    Intent intent = new Intent(getActivity(), TransferDetailActivity.class);
                    metroCoinLog.setToken(obj.getName().replace("Erc20(","").replace(")",""));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("log", metroCoinLog);
                    intent.putExtras(bundle);
                    intent.putExtra("linktype", SystemConfig.linkType);
                    mainActivity.startActivity(intent);
                }
                else{
                    // A failed transfer can be resent only when its age is known, the value
                    // Waiter.getDatePoor returns for that age is below
                    // SystemConfig.transferAgainDate, and its hash is not already among the recent
                    // resends.
                    if(metroCoinLog.getAge() ==null ||Waiter.getDatePoor(metroCoinLog.getAge()) >= SystemConfig.transferAgainDate
                            || resend_tx_hash.contains(metroCoinLog.getTxHash())) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WalletSendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("obj", obj);
                    intent.putExtras(bundle);
                    // Prefills the send screen as recipient and amount joined by an underscore,
                    // e.g. recipient R and value 5 give "R_5"; the old hash and age go along
                    // separately.
                    intent.putExtra("scanResult",metroCoinLog.getTo()+"_"+metroCoinLog.getValue());
                    intent.putExtra("old_tx_hash",metroCoinLog.getTxHash());
                    intent.putExtra("old_age",metroCoinLog.getAge());
                    mainActivity.startActivity(intent);
                }
            }
        });

        initLog();
        getLog();

        return  v;
    }

    /**
     * Shows the cached log JSON stored for this address and token before any network result
     * arrives; only the first matching row is used, and the list is replaced only when parsing
     * returns 0.
     */
    private void initLog() {
        DBHelper dbHelper = new DBHelper(getActivity());
        StringBuilder sb = new StringBuilder();
        sb.append("select jsonlog");
        sb.append(" from ").append(DBHelper.TABLE_TRANSFERLOG);
        sb.append(" where address='").append(SystemConfig.address).append("' ");
        sb.append(" and tokenaddress='").append(obj.getTokenAddress()).append("' ");
        ArrayList<HashMap<String, String>> listMap = dbHelper.querySQL(sb.toString(),null);
        if(listMap != null && listMap.size()>0 ){
            String jsonlog = listMap.get(0).get("jsonlog");
            if(jsonlog != null && jsonlog.length() > 0){
                if(WalletService.getInstance().parseUserPointJson(jsonlog,null,null) == 0){
                    list = MetroCoinLog.getInstance().getMetroCoinLogList();

                    adapter.list = list;
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }


    /**
     * Fetches page pageNo in the background: linkType "eth", matched case-insensitively, uses
     * doWalletLog, any other type uses doWalletAddressTransfers.
     */
    private void getLog(){
        new AsyncTask<Void, Void, Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pageNo", pageNo);
                map.put("address", SystemConfig.address);
                map.put("token", obj.getTokenAddress());
                map.put("linktype", SystemConfig.linkType);

                int ret ;
                if(SystemConfig.linkType.toLowerCase().equals("eth"))
                    ret =  WalletService.getInstance().doWalletLog(map, mainActivity, null);
                else
                    ret = WalletService.getInstance().doWalletAddressTransfers(map, mainActivity, null);

                return ret;
            }
            @Override
            protected void onPostExecute(Integer result) {
                // A null or nonzero result leaves the list, page number and views untouched.
                if(result != null && result == 0){
                    pageNo++;
                    ArrayList<MetroCoinLog> templist = MetroCoinLog.getInstance().getMetroCoinLogList();
                    if(templist !=null && templist.size()>0){
                        // pageNo equal to 2 means page one was just loaded, so it replaces the
                        // list; later pages are appended, and an empty page changes nothing but
                        // still advances pageNo.
                        if(pageNo == 2)
                            list = templist;
                        else
                            list.addAll(templist);
                    }
                    adapter.list = list;
                    adapter.notifyDataSetChanged();

                    // Toggles between the empty placeholder and the list, and hands the adapter
                    // the current resend hashes when rows exist.
                    if( adapter.list.size() == 0) {
                        lin_null.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    else {
                        adapter.resendHash = resend_tx_hash;
                        refreshListView.setVisibility(View.VISIBLE);
                        lin_null.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }

    /**
     * Collects hashes from resend records whose age compares greater than the date three days back
     * formatted as yyyyMMdd, concatenating them in query order, e.g. "a1" and "b2" give "a1b2".
     */
    private void getresendList(){
        DBHelper dbHelper = new DBHelper(getActivity());
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");

        cal.add(Calendar.DATE, -3);
        String startdate = sdf.format(cal.getTime());
        StringBuilder sb = new StringBuilder();
        sb.append("select tx_hash");
        sb.append(" from ").append(DBHelper.TABLE_RESENDTRANSFER);
        sb.append(" where age> '").append(startdate).append("'");
        ArrayList<HashMap<String, String>> listMap = dbHelper.querySQL(sb.toString(),null);

        // Cleared first so each call rebuilds the string instead of appending to earlier results.
        resend_tx_hash="";
        if(listMap !=null && listMap.size() >0) {
            for( int i=0;i<listMap.size();i++){
                resend_tx_hash = resend_tx_hash + listMap.get(i).get("tx_hash");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity, receive opens the address screen through
        // MerchantIndexActivity, and send opens WalletSendActivity only when the network is
        // available, otherwise showing an error.
        switch(v.getId()){
            case R.id.topbar_back:
                getActivity().finish();
                break;
            case R.id.btn_wallet_in:
                Intent intent = new Intent(mainActivity, MerchantIndexActivity.class);
                intent.putExtra("target","WalletAddressFragment");
                mainActivity.startActivity(intent);
                break;
            case R.id.btn_wallet_out:
                if(Waiter.netWorkAvailable(getActivity())){
                    Intent intentOut = new Intent(mainActivity, WalletSendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("obj", obj);
                    intentOut.putExtras(bundle);
                    mainActivity.startActivity(intentOut);

                }
                else{
                    Waiter.alertErrorMessage(getString(R.string.network_error), mainActivity);
                }

                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads resend hashes and page one only when the flag is set, then clears it so later
        // resumes do not refetch.
        if(backrefresh) {
            getresendList();

            pageNo = 1;
            list = new ArrayList<>();
            getLog();
            backrefresh = false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }
}
