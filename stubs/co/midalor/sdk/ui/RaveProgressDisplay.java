/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui;

/** What MidaLor.getProgress() answers: shows, updates and closes one progress message. */
public interface RaveProgressDisplay {
    interface CancelHandler {
        void onCancel();
    }

    void show(CharSequence message, CancelHandler cancelHandler);

    void setMessage(CharSequence message);

    void dismiss();
}
