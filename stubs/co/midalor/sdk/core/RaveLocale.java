/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

import java.util.Locale;

public class RaveLocale {
    private final Locale locale;

    public RaveLocale(Locale locale) {
        this.locale = locale;
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    /** The country in lower case, e.g. "us". */
    public String getRegion() {
        return locale.getCountry().toLowerCase(Locale.ROOT);
    }
}
