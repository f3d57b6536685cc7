/*
 * Shows a scan prompt and hands a scan result back in the extras layout that zxing's
 * IntentIntegrator reads.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;

/**
 * 自定义扫码界面(IntentIntegrator 的 CaptureActivity)
 * 扫码相机是设备，这里不运行: 界面只显示提示；识别结果经 onScanResult 按 zxing 的格式返回
 * (RESULT_OK, "SCAN_RESULT", "SCAN_RESULT_FORMAT")，IntentIntegrator.parseActivityResult 可读取
 */
public class CustomScanActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tv_scan_prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_scan);

		LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);
		tv_scan_prompt = (TextView) findViewById(R.id.tv_scan_prompt);
		// PROMPT_MESSAGE is the extra IntentIntegrator uses for its prompt text; without it, the
		// layout's own text stays.
		String prompt = getIntent().getStringExtra("PROMPT_MESSAGE");
		if (prompt != null) {
			tv_scan_prompt.setText(prompt);
		}
	}

	/**
	 * 返回识别结果
	 */
	public void onScanResult(String contents, String format) {
		// The two extras carry the decoded text and the barcode format name under the keys the
		// zxing result parser expects.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_RESULT", contents);
		intent.putExtra("SCAN_RESULT_FORMAT", format);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			// An explicit cancel makes the caller's parse return no contents.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
