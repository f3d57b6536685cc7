/*
 * Shows one wallet transfer in two passes. onCreate first renders the MetroCoinLog passed in,
 * then, if the log has a tx hash, fetches the receipt on a background thread and re-renders
 * through the same show method. WalletService fills a shared TransactionInfoDto and returns a
 * status code. The refresh applies only when the code is 0 and the DTO's hash equals the log's, so
 * a DTO left from another transfer is ignored.
 */
package com.drarolia.metroshare.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.TransactionInfoDto;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.service.WalletService;

import java.util.HashMap;
import java.util.Map;

/**
 * 转账详情
 * extras: log(MetroCoinLog，Serializable)，linktype(btc/eth/ela，缺省 SystemConfig.linkType)
 * 先显示列表带来的记录，再以 WalletService.doWalletTransactionInfo {txHash,linktype} 取回执刷新
 */
public class TransferDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Taken from the extra or from SystemConfig's default. It is shown at the top of the page and
	 * sent with the receipt request.
	 */
	private String linktype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_detail);

		((LinearLayout) findViewById(R.id.topbar_back)).setOnClickListener(this);

		linktype = getIntent().getStringExtra("linktype");
		if (linktype == null) {
			linktype = SystemConfig.linkType;
		}
		final MetroCoinLog log = (MetroCoinLog) getIntent().getSerializableExtra("log");
		if (log == null) {
			// Without a log nothing is filled in and no request is made, so the layout's default
			// texts stay.
			return;
		}
		show(log.getValue(), log.getToken(), log.getFrom(), log.getTo(), log.getTxHash(), log.getAge(), log.getIsError());
		if (log.getTxHash() == null) {
			// A log without a hash can't be looked up, so the page keeps its first rendering.
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("txHash", log.getTxHash());
				map.put("linktype", linktype);
				return WalletService.getInstance().doWalletTransactionInfo(map, TransferDetailActivity.this, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				TransactionInfoDto dto = TransactionInfoDto.getTransactionInfoDto();
				if (result != null && result == 0 && dto != null && log.getTxHash().equals(dto.getTxHash())) {
					// Keeps the log's token name unless it is null or empty; in that case the
					// receipt's token is used.
					show(dto.getValue(), log.getToken() == null || log.getToken().length() == 0 ? dto.getToken() : log.getToken(),
							dto.getFrom(), dto.getTo(), dto.getTxHash(), dto.getAge(), dto.getIsError());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void show(String value, String token, String from, String to, String txHash, String age, String isError) {
		((TextView) findViewById(R.id.tv_transfer_linktype)).setText(linktype);
		((TextView) findViewById(R.id.tv_transfer_value)).setText(value + " " + (token == null ? "" : token));
		((TextView) findViewById(R.id.tv_transfer_from)).setText(from);
		((TextView) findViewById(R.id.tv_transfer_to)).setText(to);
		((TextView) findViewById(R.id.tv_transfer_hash)).setText(txHash);
		((TextView) findViewById(R.id.tv_transfer_age)).setText(age);
		((TextView) findViewById(R.id.tv_transfer_state)).setText(
				isError == null ? "发送中" : isError.equals("0") ? "成功" : "失败");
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
