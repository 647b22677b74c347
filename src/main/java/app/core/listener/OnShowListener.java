/*
 * Single-method callback, notified when something has been shown.
 */
package app.core.listener;

/**
 * 表示された時に通知するリスナー
 */
public interface OnShowListener {
    public void onShow();
}
