/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk;

public class RavePluginConfigurationException extends RaveException {
    public RavePluginConfigurationException(String message) {
        super(message);
    }
}
