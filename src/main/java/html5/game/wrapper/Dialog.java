/*
 * Static helpers that build and show titled alert dialogs. showAlert has one OK button and cannot
 * be dismissed with back; showConfirm has two buttons and can be. Every button cancels its dialog
 * first and then calls the optional listener, so a null listener just closes it.
 */
package html5.game.wrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class Dialog {
	public static void showAlert(String msg, final OnClickListener onOkClick, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.button_ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (onOkClick != null)
									onOkClick.onClick(dialog, id);
							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(R.string.info_tip);
		alert.show();
	}

	public static void showConfirm(String msg, 
			final OnClickListener onOkClick, Context context) {
		// The button labels come from the HomePage held by Logo's singleton, not from context.
		// That instance and its home field must exist before this is called.
		HomePage home =  Logo.getInstance().home;
		showConfirm(msg, 
				home.getString(R.string.button_ok), 
				home.getString(R.string.button_cancel),
				onOkClick, null, context);
	}
	
	public static void showConfirm(String message, String leftBtnTitle,
			String rightBtnTitle, final OnClickListener onLeftClick,
			final OnClickListener onRightClick, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(leftBtnTitle, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (onLeftClick != null)
									onLeftClick.onClick(dialog, id);
							}
						})
				.setNegativeButton(rightBtnTitle, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (onRightClick != null)
									onRightClick.onClick(dialog, id);
							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(R.string.info_tip);
		alert.show();
	}
}
