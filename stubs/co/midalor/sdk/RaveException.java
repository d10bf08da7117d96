/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk;

public class RaveException extends RuntimeException {
    private final int errorCode;

    public RaveException(String message) {
        this(message, 0);
    }

    public RaveException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
