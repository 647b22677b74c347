/*
 * Shows a non-cancellable progress dialog with a bar, a message and a "(n / max)" counter.
 * newInstance stores the message and max. onCreateDialog builds the views and puts the bar and
 * counter into static fields, which updateProgress and resetMax then change. ProgressHandler sets
 * the counter text, so updateProgress sends it a message instead of writing the text itself.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

public class ProgressDialogFragment extends android.support.v4.app.DialogFragment {
	/**
	 * The total shown on the right of the counter; read from the arguments in onCreateDialog and
	 * by ProgressHandler through getMax.
	 */
	public int max;
	public int maxSize;
	/**
	 * Static, so each newly built dialog replaces the views that every instance writes to; both
	 * stay null until the first onCreateDialog.
	 */
	public static TextView progressTextView;
	public static ProgressBar progressBar;
	
	public static int getMax(final ProgressDialogFragment host) {
		return host.max;
	}

	public static ProgressDialogFragment newInstance(final String message, final int max) {
		final ProgressDialogFragment fragment = new ProgressDialogFragment();

		final Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("max", max);
		// Both keys get the same value: max_size sets the bar's maximum and max fills the counter.
		args.putInt("max_size", max);

		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Uses the static bar; like updateProgress, it does nothing before a dialog has made one.
	 */
	public void resetMax(final int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			progressBar.setProgress(0);
		}
	}
	
	/**
	 * progress moves the bar, and the second argument is what the counter shows on the left. For
	 * example, updateProgress(3, 5) with max 10 puts the bar at 3 and the text at "(5 / 10)".
	 */
	public void updateProgress(final int progress, final int max) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
		
		final Message msg = new Message();
		final Bundle info = new Bundle();
		info.putInt("progress", max);
		msg.setData(info);

		handler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the fragment.
	 */
	public final Handler handler = new ProgressHandler(ProgressDialogFragment.this);

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		
		// window属性设置
		final Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 显示内容
		dialog.setContentView(R.layout.fragment_dialog_progress_bar_and_spinner);
		
		// 控制对话框外部分点击是否自动关闭
		dialog.setCanceledOnTouchOutside(false);
		
		// 控制对话框是否可以取消
		dialog.setCancelable(false);

		// 设置对话框的宽度
		final int width = getResources().getDisplayMetrics().widthPixels;
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (width * (double) 0.9);
		dialog.getWindow().setAttributes(params);

		// 入参获取
		final Bundle args = getArguments();
		final String message = args.getString("message");
		// 获取进捗条size
		maxSize = args.getInt("max_size");

		// progressBar
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		progressBar.setMax(maxSize);

		// message
		final TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
		messageTextView.setText(message);

		// progressTextView
		max = args.getInt("max");
		progressTextView = (TextView) dialog.findViewById(R.id.progressTextView);

		// progressTextView
		progressTextView.setText("(1 / " + max + ")");

		// 屏蔽按钮
		dialog.setOnKeyListener(new ProgressKeyListener(ProgressDialogFragment.this));

		return dialog;
	}
}
