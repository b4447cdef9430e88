/*
 * Stand-in for the SMS verification SDK's dialogs (cn.smssdk.gui), which can't be had here.
 */
package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class CommonDialog {

	/**
	 * A waiting dialog: a spinner alone, without title. The caller shows and dismisses it.
	 */
	public static Dialog ProgressDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
