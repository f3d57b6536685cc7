/*
 * Hosts one fragment chosen by the "target" string extra in the activity_main_container view and
 * gives fragments navigation through OnFragmentCallback. onCreate matches the target against
 * SystemConfig constants and literal names, builds that fragment, copies its own extras in through
 * setters, and shows it with setContentView(Fragment), which adds no back-stack entry.
 * startFragment pushes further fragments onto the back stack, and finishFragment pops them. A
 * fragment may take over Back through setOnFragmentBackPressed, and each navigation call clears
 * that override. The static instance and handler let other code send message 0 to refresh the SKU
 * or browser fragment.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.fragment.ADcouponFragment;
import com.drarolia.metroshare.fragment.BanciFragment;
import com.drarolia.metroshare.fragment.BanciTimesFragment;
import com.drarolia.metroshare.fragment.BaozhanBluetoothFragment;
import com.drarolia.metroshare.fragment.BaozhanFragment;
import com.drarolia.metroshare.fragment.BrowserMoreFragment;
import com.drarolia.metroshare.fragment.CheckInPaihangFragment;
import com.drarolia.metroshare.fragment.FanganFragment;
import com.drarolia.metroshare.fragment.HelpFragment;
import com.drarolia.metroshare.fragment.LablesFragment;
import com.drarolia.metroshare.fragment.MerchantIndexFragment;
import com.drarolia.metroshare.fragment.MessagesFragment;
import com.drarolia.metroshare.fragment.MyHistroryRouteFragment;
import com.drarolia.metroshare.fragment.MyPointFragment;
import com.drarolia.metroshare.fragment.MySurveyFragment;
import com.drarolia.metroshare.fragment.SearchFragment;
import com.drarolia.metroshare.fragment.SkuFragment;
import com.drarolia.metroshare.fragment.TasksFragment;
import com.drarolia.metroshare.fragment.TulingFragment;
import com.drarolia.metroshare.fragment.WkDetailFragment;
import com.drarolia.metroshare.fragment.XianluFragment;
import com.drarolia.metroshare.fragment.XlAllLineFragment;
import com.drarolia.metroshare.fragment.setting.SettingLanguageFragment;
import com.drarolia.metroshare.fragment.setting.SettingLocationRateFragment;
import com.drarolia.metroshare.fragment.setting.SettingSecretFragment;
import com.drarolia.metroshare.fragment.wallet.WalletAddressFragment;
import com.drarolia.metroshare.fragment.wallet.WalletCreateFragment;
import com.drarolia.metroshare.fragment.wallet.WalletLogFragment;
import com.drarolia.metroshare.fragment.wallet.WalletManageFragment;
import com.drarolia.metroshare.fragment.wallet.WalletQuancunFragment;

public class SubwayBaseActivity  extends BaseFragmentActivity implements OnFragmentCallback{

	private FragmentManager fm;
	private int containerViewId;
	/**
	 * Null means default Back handling; start and finish calls reset it so one fragment's override
	 * does not stay after navigating away.
	 */
	private OnCallback onFragmentBackPressed = null;
	LinearLayout layout;
	public static final String SUBWAYBUNDLE = "subwayBundle";
	private String target;
	private static final String TAG=SubwayBaseActivity.class.getSimpleName();
	private String mPageName = "";
	/**
	 * Reassigned in each onCreate, so with several instances it refers to the most recently
	 * created one.
	 */
	public static SubwayBaseActivity instance;
	public Handler handler;	
	/**
	 * These three are kept as fields only so the handler can reach them, and each stays null
	 * unless its target was chosen.
	 */
	SkuFragment skufragment;		
	TasksFragment tasksfragment;
	BrowserMoreFragment browserMoreFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		instance=this;
		
		this.fm = getSupportFragmentManager();
		this.containerViewId = R.id.activity_main_container;
		
		layout=(LinearLayout)findViewById(containerViewId);
		
		Intent intent = getIntent();

		// Without a target extra no fragment is added and the container stays empty, though the
		// handler is still created.
		if (intent.getStringExtra("target")!=null){
				this.target = intent.getStringExtra("target");
				mPageName=this.target;
				
				// The chain stops at the first match, and an unknown target adds no fragment.
				if (this.target.equals(SystemConfig.XLALLLINE_FRAGMENT)){
					setContentView(new XlAllLineFragment());		
				} else if (this.target.equals(SystemConfig.SEARCH_FRAGMENT)){
					// The result code defaults to RESULT_SITE_START when the caller did not supply
					// one.
					int resultcode = intent.getIntExtra("resultcode", SystemConfig.RESULT_SITE_START);
					SearchFragment searchFragment=new SearchFragment();
					searchFragment.setResultcode(resultcode);
					setContentView(searchFragment);		
				}  else if (this.target.equals(SystemConfig.FANGAN_FRAGMENT)){
					setContentView(new FanganFragment());		
				} else if (this.target.equals(SystemConfig.XIANLU_FRAGMENT)){
					setContentView(new XianluFragment());		
			    } else if (this.target.equals(SystemConfig.MYROUTE_FRAGMENT)){
					setContentView(new MyHistroryRouteFragment());
			    } else if (this.target.equals(SystemConfig.MESSAGE_FRAGMENT)){
					setContentView(new MessagesFragment());
			    } else if (this.target.equals(SystemConfig.MYPOINT_FRAGMENT)){
					setContentView(new MyPointFragment());
			    } else if (this.target.equals(SystemConfig.HELP_FRAGMENT)){
					setContentView(new HelpFragment());	
			    } else if (this.target.equals(SystemConfig.BANCITIMESFRAGMENT)){
			    	// Missing extras arrive as null and are passed on unchanged.
			    	String sid = intent.getStringExtra("sid");
					String lid = intent.getStringExtra("lid");
					String stationName = intent.getStringExtra("stationName");
					
					BanciTimesFragment banciTimesFragment=new BanciTimesFragment();
					banciTimesFragment.setSid(sid);
					banciTimesFragment.setLid(lid);
					banciTimesFragment.setTitle(stationName);
					
					setContentView(banciTimesFragment);
			    } else if (this.target.equals(SystemConfig.ACTIVITY_BAOZHAN)){
			    	setContentView(new BaozhanBluetoothFragment());
			    } else if (this.target.equals(SystemConfig.BAOZHAN_FRAGMENT)){
			    	BaozhanFragment baozhanFragment=new BaozhanFragment();
			    	baozhanFragment.setFromDetail(true);
			    	setContentView(baozhanFragment);
			    }else if (target.equals(SystemConfig.ACTIVITY_MERCHANT_INDEX)){
					MerchantIndexFragment merchantIndexFragment=new MerchantIndexFragment();
					String merchantID=	intent.getStringExtra("merchantID");
					merchantIndexFragment.setMerchantID(merchantID);
					
					setContentView(merchantIndexFragment);
				}else if (target.equals(SystemConfig.SKU_FRAGMENT)){
					skufragment=new SkuFragment();
					String url = intent.getStringExtra("url");
					String shareImg = intent.getStringExtra("shareImg");
					String shareDesc = intent.getStringExtra("shareDesc");
					
					skufragment.setUrl(url);
					skufragment.setShareImg(shareImg);
					skufragment.setShareDesc(shareDesc);
					setContentView(skufragment);
				}else if (target.equals(SystemConfig.Lable_FRAGMENT)){
					setContentView(new LablesFragment());
			    }else if (this.target.equals(SystemConfig.ADCOUPON_FRAGMENT)){
			    	ADcouponFragment adcouponFragment=new ADcouponFragment();
			    	String sid = intent.getStringExtra("sid");
			    	// The sid is stored in a static field of ADcouponFragment rather than on the
			    	// new instance, so all instances share the last value set.
			    	ADcouponFragment.sid=sid;
					setContentView(adcouponFragment);			
			    }else if (target.equals(SystemConfig.TASKS_FRAGMENT)){
					tasksfragment=new TasksFragment();
					setContentView(tasksfragment);
				}else if (target.equals(SystemConfig.BROWSER_MORE_FRAGMENT)){
					browserMoreFragment=new BrowserMoreFragment();
					
					String url = intent.getStringExtra("url");
					String title = intent.getStringExtra("title");
					// The flag defaults to true when the extra is absent, and the top bar is
					// always shown for this target.
					boolean fromandroid = intent.getBooleanExtra("fromandroid", true);
					
					browserMoreFragment.setTitle(title);
					browserMoreFragment.setUrl(url);
					browserMoreFragment.setFromandroid(fromandroid);
					browserMoreFragment.setHidetop(false);
					
					setContentView(browserMoreFragment);
				
				}else if (target.equals(SystemConfig.SURVEY_FRAGMENT)){
					setContentView(new MySurveyFragment());
			    } else if (this.target.equals(SystemConfig.BANCI_FRAGMENT)){
					setContentView(new BanciFragment());		
				} else if (this.target.equals(SystemConfig.TULING_FRAGMENT)){
					setContentView(new TulingFragment());		
			    } else if (this.target.equals("SettingLocationRateFragment")){
					setContentView(new SettingLocationRateFragment());
			    } else if (this.target.equals("SettingLanguageFragment")){
					setContentView(new SettingLanguageFragment());
			    }else if (target.equals("WalletCreateFragment")) {
					WalletCreateFragment wfragment = new WalletCreateFragment();
					// The wallet action defaults to 0 when absent.
					int action = intent.getIntExtra("action", 0);
					String words = intent.getStringExtra("words");
					String linkType = intent.getStringExtra("linkType");
					wfragment.setWords(words);
					wfragment.setWalletaction(action);
					wfragment.setLinkType(linkType);
					setContentView(wfragment);
					
				}
				else if (target.equals("WalletAddressFragment")) {
					WalletAddressFragment wfragment = new WalletAddressFragment();
					String address = intent.getStringExtra("address");
					wfragment.setAddress(address);
					setContentView(wfragment);
					
				}
				else if (target.equals("WalletQuancunFragment")) {
					WalletQuancunFragment wfragment = new WalletQuancunFragment();
					String address = intent.getStringExtra("address");
					wfragment.setAddress(address);
					setContentView(wfragment);
					
				}
				else if (target.equals("WalletManageFragment")) {
					setContentView(new  WalletManageFragment());
				}
				else if (target.equals("WalletLogFragment")) {
					WalletLogFragment wlfragment=new WalletLogFragment();
					// This target needs an extras bundle holding a serializable MetroWallet under
					// "obj".
					MetroWallet wallet = (MetroWallet) intent.getExtras().getSerializable("obj");
					
					wlfragment.setObj(wallet);
					setContentView(wlfragment);
				}else if (target.equals("CheckInPaihangFragment")) {
					setContentView(new  CheckInPaihangFragment());
				}else if (target.equals("WkDetailFragment")) {
					setContentView(new WkDetailFragment());
				}
				else if (target.equals("SettingSecretFragment")) {
					setContentView(new SettingSecretFragment());
				}
			}
		
		// Message 0 refreshes whichever of the SKU and browser fragments exists; other message
		// codes are ignored.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (null != skufragment) {//刷新SKUfragment
						// Calls the fragment's onResume directly to make it reload; the null check
						// matters because only the SKU target sets this field.
						skufragment.onResume();
					}
					if (null != browserMoreFragment) {
						browserMoreFragment.refresh();
					}
					break;
				}
			}
		};
	}
	
	public void setOnFragmentBackPressed(OnCallback onFragmentBackPressed) {
		this.onFragmentBackPressed = onFragmentBackPressed;
	}

	/**
	 * Replaces the container's fragment without a back-stack entry, so Back from this first
	 * fragment leaves the activity; the commit runs asynchronously.
	 */
	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = this.fm.beginTransaction();
		ft.replace(this.containerViewId, fragment);
		ft.commit();
	}
	
	@Override
	public void startFragment(Fragment fragment) {
		// Clears any Back override, since it belonged to the fragment being replaced.
		this.onFragmentBackPressed = null;
		
		FragmentTransaction ft = this.fm.beginTransaction();
		ft.replace(this.containerViewId, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The back-stack entry lets Back or finishFragment return to the fragment shown before.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void startFragment(Fragment fragment, String tAG) {
		this.onFragmentBackPressed = null;
		
		FragmentTransaction ft = this.fm.beginTransaction();
		// The tag lets the fragment manager find this fragment again by name.
		ft.replace(this.containerViewId, fragment, tAG);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void finishFragment() {
		this.onFragmentBackPressed = null;
		// Pops asynchronously; with an empty back stack nothing happens.
		this.fm.popBackStack();
	}
	
	@Override
	public void finishFragment(int popSize){
		this.onFragmentBackPressed = null;
		// Pops popSize entries one at a time, each completing before the next; for example, 2
		// returns two screens back, and 0 or a negative value pops nothing.
		for (int i = popSize; i > 0; i--) {
			this.fm.popBackStackImmediate();
		}
		
	}
	@Override
	public void onBackPressed() {
		// With no override, the default handling pops the back stack or finishes the activity.
		if (this.onFragmentBackPressed == null) {
			super.onBackPressed();
		} else {
			// A registered callback replaces the default entirely, so the fragment itself must pop
			// or finish if it wants to leave.
			this.onFragmentBackPressed.callback();
		}
	}

}
