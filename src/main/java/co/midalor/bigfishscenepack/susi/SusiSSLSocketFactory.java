package co.midalor.bigfishscenepack.susi;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HttpClient socket factory whose TLS sockets come from the given SSLContext.
 */
public class SusiSSLSocketFactory extends SSLSocketFactory {

    public SusiSSLSocketFactory(SSLContext context) {
        super(context.getSocketFactory());
    }
}
