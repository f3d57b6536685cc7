/*
 * Shows a cancel/confirm dialog and forwards the user's choice to an optional listener.
 */
package com.drarolia.metroshare.express.module.messager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Messager {
	@SuppressWarnings("unused")
	private static final String TAG = "Messager";

	public static void alert(Context context, String title, String message, final OnAlertActionListener alertActionListener) {
		// A null title falls back to the default prompt title; the message is passed to the
		// builder as given.
		String dialogTitle = title == null ? "提示": title;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dialogTitle);
		builder.setMessage(message);
		// Cancel maps to onCancelAction and confirm to onOKAction; each handler checks the
		// listener for null, so passing null just shows a dialog that closes on either button.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(alertActionListener != null){
					alertActionListener.onCancelAction();
				}
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(alertActionListener != null){
					alertActionListener.onOKAction();
				}
			}
		});
		
		// Returns at once; the listener runs later on a button click.
		builder.show();
	}
	
	public interface OnAlertActionListener {
		void onCancelAction();

		void onOKAction();
	}
	
}
