/*
 * Empty DialogFragment subclass that UserAgreementDialogFragment extends, adding no behavior.
 */
package app.dialog;

public class BaseDialogFragment extends android.support.v4.app.DialogFragment {
}
