/*
 * Shows a modal message dialog built from the dialog_common_message layout, with an optional
 * title, an icon chosen by type, a message, an OK button and an optional cancel button. Callers
 * create it through newInstance, which puts every value into the fragment's arguments Bundle, and
 * onCreateDialog reads them back from there. The hosting activity must implement
 * MessageDialogButtonListener, because onAttach casts it. Each button dismisses the dialog first
 * and then reports mRequestId to that listener. The back key, the search key and touches outside
 * the dialog cannot close it, so the dialog only closes through its buttons.
 */
package com.garrebex.vlj_v_b1.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

/**
 * 共通メッセージダイアログ
 * 
 */
public class PermissionMessageDialog extends DialogFragment {

	/** titleパラメーター */
	public static final String TITLE = "title";

	/** messageパラメーター */
	public static final String MESSAGE = "message";

	/** typeパラメーター */
	public static final String TYPE = "type";

	/** okButtonLabelパラメーター */
	public static final String OK_BUTTON_LABEL = "ok_button_label";

	/** cancelButtonLabelパラメーター */
	public static final String CANCEL_BUTTON_LABEL = "cancel_button_label";

	/**
	 * 種別
	 */
	public static final int TYPE_NONE = 0;
	/**
	 * onCreateDialog uses the type to choose the icon: TYPE_NONE hides the image and TYPE_WARNING
	 * or TYPE_ERROR shows the matching drawable. Any other value leaves the image view as the
	 * layout defines it.
	 */
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_ERROR = 2;

	/**
	 * リスナーインターフェース
	 */
	public interface MessageDialogButtonListener {
		/**
		 * Both callbacks receive mRequestId, which is 0 unless the caller sets it, so one host can
		 * tell apart several dialogs it shows.
		 */
		void onMessageDialogButtonOK(int id);
		void onMessageDialogButtonCancel(int id);
	}

	/**
	 * ＯＫ・キャンセルリクエストID
	 */
	public int mRequestId;

	/**
	 * The framework re-creates fragments through this no-argument constructor, so the dialog's
	 * values travel in the arguments Bundle and not as constructor parameters.
	 */
	public PermissionMessageDialog() {
	}

	/**
	 * ダイアログインスタンス生成
	 *
	 * @param title タイトル文字列
	 * @param message メッセージ文字列
	 * @param type タイプ
	 * @param okButtonLabel OKボタン表示文字列
	 * @param cancelButtonLabel NGボタン表示文字列
	 */
	public static PermissionMessageDialog newInstance(String title, String message, int type,
												String okButtonLabel, String cancelButtonLabel) {
		// A null or empty title, or a null or empty cancel label, is stored as given and later
		// hides the title or the cancel button.
		PermissionMessageDialog f = new PermissionMessageDialog();

		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		args.putInt(TYPE, type);
		args.putString(OK_BUTTON_LABEL, okButtonLabel);
		args.putString(CANCEL_BUTTON_LABEL, cancelButtonLabel);
		f.setArguments(args);

		return f;
	}

	/**
	 * 現在の自分のアクティビティをリスナーとする。
	 */
	public MessageDialogButtonListener mListener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement the listener. The listener
		// is re-read on each attach, so it always points at the current activity.
		mListener = (MessageDialogButtonListener)activity;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		/*
		 * Dialogの新規生成
		 */
		final Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow();
		// requestFeature must be called before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


		dialog.setContentView(R.layout.dialog_common_message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);


		// ダイアログのサイズを指定
		int w = getResources().getDisplayMetrics().widthPixels;
		// 画面幅の90%
		int dw = (int)(w * 0.9);
		// Width example: on a 1080-pixel-wide screen, dw is (int)(1080 * 0.9), which is 972.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = dw;
		dialog.getWindow().setAttributes(lp);

		// タイトル、メッセージ、タイプを取得
		String title = getArguments().getString(TITLE);
		String message = getArguments().getString(MESSAGE);
		// getInt returns 0 when the key is missing, which selects TYPE_NONE.
		int type = getArguments().getInt(TYPE);
		String okButtonLabel = getArguments().getString(OK_BUTTON_LABEL);
		String cancelButtonLabel = getArguments().getString(CANCEL_BUTTON_LABEL);


		// Back key・Search keyでダイアログが閉じないようにする
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Consuming these two keys keeps the dialog open. Any other key returns false and
				// gets its default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});


		// タイトル
		TextView tvTitle = (TextView)dialog.findViewById(R.id.titleTextView);
		// タイトルの指定がない場合は表示しない
		if (TextUtils.isEmpty(title)) {
			// GONE removes the title's space from the layout, so the message moves up.
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		// イメージ
		ImageView iv = (ImageView)dialog.findViewById(R.id.imageView);
		switch (type) {
		case TYPE_NONE:
			// アイコンの表示なし
			iv.setVisibility(View.GONE);
			break;
		case TYPE_WARNING:
			// アイコンの分岐（警告）
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.warning);
			break;
		case TYPE_ERROR:
			// アイコンの分岐（エラー）
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.error);
			break;
		// An unknown type leaves the image view unchanged.
		default:
			break;
		}

		// メッセージ
		TextView tv = (TextView)dialog.findViewById(R.id.messageTextView);
		tv.setText(message);

		// OKボタン
		TextViewPlus btn1 = (TextViewPlus)dialog.findViewById(R.id.button1);
		// The OK button is always shown, even when its label is null.
		btn1.setText(okButtonLabel);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the listener can safely
				// open another dialog.
				dialog.dismiss();
				mListener.onMessageDialogButtonOK(mRequestId);
			}
		});

		// NGボタン
		TextViewPlus btn2 = (TextViewPlus)dialog.findViewById(R.id.button2);
		// TextUtils.isEmpty is true for both null and "". In either case no click listener is set,
		// so the host never receives a cancel callback.
		if (TextUtils.isEmpty(cancelButtonLabel)) {
			// NGボタンの文字列指定がされていない場合には表示しない
			btn2.setVisibility(View.GONE);
		} else {
			btn2.setVisibility(View.VISIBLE);
			btn2.setText(cancelButtonLabel);
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mListener.onMessageDialogButtonCancel(mRequestId);
				}
			});
		}

		return dialog;
	}
}
