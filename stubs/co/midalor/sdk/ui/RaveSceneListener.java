/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui;

import co.midalor.sdk.RaveException;

public interface RaveSceneListener {
    void onSceneComplete(boolean canceled, RaveException exception);
}
