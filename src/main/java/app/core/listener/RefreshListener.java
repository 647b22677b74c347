/*
 * Callback pair reporting whether a refresh succeeded or failed.
 */
package app.core.listener;

/**
 * 更新の成功・失敗を通知するリスナー
 */
public interface RefreshListener {
	public void refreshSuccess();
	public void refreshFailure();
}
