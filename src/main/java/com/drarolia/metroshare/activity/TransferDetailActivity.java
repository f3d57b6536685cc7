package com.drarolia.metroshare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.po.MetroCoinLog;

/**
 * 转账详情
 * extras: log(MetroCoinLog，Serializable)，linktype(btc/eth/ela，缺省 SystemConfig.linkType)
 */
public class TransferDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_detail);

		((LinearLayout) findViewById(R.id.topbar_back)).setOnClickListener(this);

		String linktype = getIntent().getStringExtra("linktype");
		if (linktype == null) {
			linktype = SystemConfig.linkType;
		}
		MetroCoinLog log = (MetroCoinLog) getIntent().getSerializableExtra("log");
		if (log == null) {
			return;
		}
		String token = log.getToken() == null ? "" : log.getToken();
		((TextView) findViewById(R.id.tv_transfer_linktype)).setText(linktype);
		((TextView) findViewById(R.id.tv_transfer_value)).setText(log.getValue() + " " + token);
		((TextView) findViewById(R.id.tv_transfer_from)).setText(log.getFrom());
		((TextView) findViewById(R.id.tv_transfer_to)).setText(log.getTo());
		((TextView) findViewById(R.id.tv_transfer_hash)).setText(log.getTxHash());
		((TextView) findViewById(R.id.tv_transfer_age)).setText(log.getAge());
		((TextView) findViewById(R.id.tv_transfer_state)).setText(
				log.getIsError() == null || log.getIsError().equals("0") ? "成功" : "失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		}
	}
}
