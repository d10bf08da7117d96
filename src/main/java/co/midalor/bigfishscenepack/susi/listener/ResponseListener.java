package co.midalor.bigfishscenepack.susi.listener;

import java.net.SocketTimeoutException;

/**
 * Gets the parsed reply of a SusiAPI call, or the timeout that stopped it; both are null when the
 * server could not be reached or its reply did not parse.
 */
public interface ResponseListener<T> {
    void onResponse(T response, SocketTimeoutException timeoutException);
}
