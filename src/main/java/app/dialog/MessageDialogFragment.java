/*
 * Shows a non-cancellable message dialog with no title and a transparent window background, and
 * routes its button presses back to the host activity. newInstance packs every setting into the
 * arguments bundle. onCreateDialog unpacks them, builds the views and attaches MessageOkListener,
 * MessageCancelListener and MessageKeyListener. onAttach stores the activity as the listener and
 * onCreateDialog stores the request id, so both must run before a button is pressed. The click
 * listeners read these two values through getListener and getRequestId.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

public class MessageDialogFragment extends android.support.v4.app.DialogFragment {
	/**
	 * Copied from the arguments in onCreateDialog, and 0 until then.
	 */
	public int requestId;
	/**
	 * The attached activity. onAttach casts it, so an activity that does not implement
	 * MessageDialogListener fails with ClassCastException when the fragment attaches.
	 */
	public MessageDialogListener listener;
	
	/**
	 * Both callbacks receive the request id given to newInstance, so one activity can tell several
	 * dialogs apart.
	 */
	public static interface MessageDialogListener {
		void onMessageDialogButtonOK(int requestId);
		
		void onMessageDialogButtonCancel(int requestId);
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		listener = (MessageDialogListener) activity;
	}
	
	public static int getRequestId(final MessageDialogFragment host) {
		return host.requestId;
	}

	/**
	 * type picks the icon: 0 for none, 1 for warning, 2 for error. A null or empty
	 * cancelButtonLabel hides the second button. isCancel decides whether either button dismisses
	 * the dialog before calling back.
	 */
	public static MessageDialogFragment newInstance(final int requestId,
			final String title,
			final String message,
			final String mid,
			final int type,
			final String okButtonLabel,
			final String cancelButtonLabel,
			boolean isCancel) {
		final MessageDialogFragment fragment = new MessageDialogFragment();

		// 入参定义
		final Bundle args = new Bundle();
		args.putInt("request_id", requestId);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("mid", mid);
		args.putInt("type", type);
		args.putString("ok_button_label", okButtonLabel);
		args.putString("cancel_button_label", cancelButtonLabel);
		args.putBoolean("is_cancel", isCancel);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static MessageDialogListener getListener(final MessageDialogFragment host) {
		return host.listener;
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		
		// window属性设置
		final Window window = dialog.getWindow();
		// requestFeature has to come before setContentView below, because a window rejects feature
		// requests once content is added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 显示内容
		dialog.setContentView(R.layout.dialog_message);
		
		// 控制对话框外部分点击是否自动关闭
		dialog.setCanceledOnTouchOutside(false);
		
		// 控制对话框是否可以取消
		dialog.setCancelable(false);
		
		// 设置对话框的宽度
		final int width = getResources().getDisplayMetrics().widthPixels;
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Nine tenths of the screen width; for example, a 1080 px wide screen gives a 972 px
		// dialog.
		params.width = (int) (width * (double) 0.9);
		dialog.getWindow().setAttributes(params);

		// 入参获取
		requestId = getArguments().getInt("request_id");

		final String title = getArguments().getString("title");
		final String message = getArguments().getString("message");
		final String mid = getArguments().getString("mid");
		final int type = getArguments().getInt("type");
		final String okButtonLabel = getArguments().getString("ok_button_label");
		final String cancelButtonLabel = getArguments().getString("cancel_button_label");
		final boolean isCancel = getArguments().getBoolean("is_cancel");
		
		// 屏蔽按钮
		dialog.setOnKeyListener(new MessageKeyListener(MessageDialogFragment.this));

		// 标题
		final TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
		titleTextView.setText(title);

		// 图标
		final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
		// Any other type value leaves the icon as the layout defines it.
		switch (type) {
			case 0:
				imageView.setVisibility(View.GONE);
				break;
			case 1:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.warning);
				break;
			case 2:
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.error);
				break;
			default:
				break;
		}

		// MID
		final TextView midTextView = (TextView) dialog.findViewById(R.id.midTextView);
		// The MID line is shown only for a non-empty mid; for example, mid "E12" is shown as
		// "MID:E12".
		if (TextUtils.isEmpty(mid)) {
			midTextView.setVisibility(View.GONE);
		} else {
			midTextView.setVisibility(View.VISIBLE);
			midTextView.setText(String.format("MID:%s", mid));
		}

		// 内容
		final TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
		messageTextView.setText(message);

		// 按钮1
		final TextViewPlus button1 = (TextViewPlus) dialog.findViewById(R.id.button1);
		button1.setText(okButtonLabel);
		// The same isCancel flag goes to both button listeners, so both buttons either dismiss or
		// both leave the dialog open.
		button1.setOnClickListener(new MessageOkListener(MessageDialogFragment.this, isCancel, dialog));

		// 按钮2
		final TextViewPlus button2 = (TextViewPlus) dialog.findViewById(R.id.button2);
		// With no cancel label, the second button is hidden and gets no click listener, so only
		// onMessageDialogButtonOK can fire.
		if (TextUtils.isEmpty(cancelButtonLabel)) {
			button2.setVisibility(View.GONE);
		} else {
			button2.setVisibility(View.VISIBLE);
			button2.setText(cancelButtonLabel);
			button2.setOnClickListener(new MessageCancelListener(MessageDialogFragment.this, isCancel, dialog));
		}

		return dialog;
	}
}
