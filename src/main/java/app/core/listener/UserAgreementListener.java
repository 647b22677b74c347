/*
 * Callback pair reporting whether the user accepted or cancelled the agreement.
 */
package app.core.listener;

/**
 * 利用規約の同意・キャンセルを通知するリスナー
 */
public interface UserAgreementListener {
    public void onUserAgreementOK();
    public void onUserAgreementCancel();
}
