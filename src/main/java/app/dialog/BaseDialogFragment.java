package app.dialog;

/**
 * Empty shared superclass; UserAgreementDialogFragment extends it.
 */
public class BaseDialogFragment extends a.a.b.b.p {
}
