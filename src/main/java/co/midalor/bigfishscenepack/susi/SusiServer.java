/*
 * Performs HTTP requests against a host read from RaveSettings and maps JSON replies onto
 * caller-given classes with Jackson. get, put and delete append responseformat=json to the path;
 * post uses the path as given and sends a JSON body. All four go through doHTTP, which sets
 * headers, executes the request on the shared client, buffers and logs the reply, and hands it to
 * parseResponse. A socket timeout is rethrown as a new SocketTimeoutException, while any other
 * failure is logged and becomes a null result.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.Build;
import android.text.TextUtils;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.util.GGTextUtils;
import co.midalor.util.logger.RaveLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class SusiServer {

    private static final String TAG = "SusiServer";

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_IMAGE = "image/jpeg";
    public static final String HOST = "https://api.studio.example";
    private static final int PORT = 443;

    private static SusiServer instance;
    private String host;
    private int port;
    /**
     * Built once from the device model and manufacturer and sent with every request.
     */
    private String userAgent = "RaveAndroidClient/" + Build.MODEL + "/" + Build.MANUFACTURER + "/1.0";
    /**
     * The field initializer runs before the constructor body. If createClient fails, this is null;
     * execute then throws NullPointerException, which doHTTP logs and turns into a null result.
     */
    private HttpClient client = createClient();

    public static SusiServer getInstance() {

        if(instance == null)
            instance = new SusiServer();

        return instance;
    }

    public SusiServer() {

        // Read once, when the singleton is first created, so later changes to the setting do not
        // reach it.
        host = RaveSettings.get(BigFishScenePack.CONSTANT_SETTINGS_SUSI_HOST);
        port = PORT;
    }

    private HttpClient createClient() {

        HttpClient client = new DefaultHttpClient();
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // default trust managers validate the server certificate chain
            ctx.init(null, null, null);
            // Registers the custom socket factory for https on PORT, replacing the scheme the
            // default client registered.
            SSLSocketFactory ssf = new SusiSSLSocketFactory(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = client.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, PORT));

            // A second client wraps the same connection manager and params, so it uses the updated
            // scheme registry.
            client = new DefaultHttpClient(ccm, client.getParams());
            return client;
        } catch (Exception ex) {
            // Any setup failure yields null rather than a client.
            RaveLog.e(TAG, "Unable to create HTTP/HTTPS client!", ex);
            return null;
        }
    }

    public <T> T get(String url, Class<T> responseType) throws SocketTimeoutException {

        HttpGet method = new HttpGet(buildFullURL(url));
        return doHTTP(method, responseType);
    }

    public <T> T post(String url, JSONObject body, Class<T> responseType) throws SocketTimeoutException {

        // Unlike get, put and delete, no responseformat parameter is added; callers that need it
        // include it in url.
        HttpPost request = new HttpPost(host + url);
        if (body != null) {
            try {
                request.setEntity(new StringEntity(body.toString(), "UTF-8"));
            } catch (Throwable t) {
                // A body that cannot be encoded is logged and the request goes out without one.
                RaveLog.e(TAG, "Exception parsing post body", t);
            }
        }
        return doHTTP(request, responseType);
    }

    public <T> T put(String url, Class<T> responseType) throws SocketTimeoutException {

        HttpPut method = new HttpPut(buildFullURL(url));
        return doHTTP(method, responseType);
    }

    public <T> T delete(String url, Class<T> responseType) throws SocketTimeoutException {

        HttpDelete method = new HttpDelete(buildFullURL(url));
        return doHTTP(method, responseType);
    }

    private String buildFullURL(String url) {

        String myUrl = host + url;
        // Picks "&" or "?" depending on whether a query already exists: "/a?x=1" becomes host +
        // "/a?x=1&responseformat=json" and "/a" becomes host + "/a?responseformat=json".
        if(myUrl.contains("?")) {
            myUrl += "&";
        } else {
            myUrl += "?";
        }
        myUrl += "responseformat=json";


        return myUrl;
    }

    private <T> T doHTTP(HttpRequestBase req, Class<T> responseType) throws SocketTimeoutException {

        // only the path is logged, the query may carry credentials
        RaveLog.i(TAG, "Performing " + req.getMethod() + " to " + req.getURI().getPath());
        // setHeader replaces any existing Content-Type, while addHeader appends. The JSON content
        // type is sent even on GET and DELETE.
        req.setHeader("Content-Type", CONTENT_TYPE_JSON);
        req.addHeader("Accept-Language", Locale.getDefault().toString());
        req.addHeader("User-Agent", userAgent);

        HttpResponse response;
        try {
            response = client.execute(req, new ResponseHandler<HttpResponse>() {

                public HttpResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

                    int httpCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    // Buffering lets the body be read here for logging and again later by
                    // parseResponse.
                    BufferedHttpEntity buffer = new BufferedHttpEntity(entity);
                    String responseBody = EntityUtils.toString(buffer);

                    // The status code is only logged, so an error reply with a JSON body is parsed
                    // like a success.
                    RaveLog.i(TAG, "response code:" + httpCode);

                    if (!TextUtils.isEmpty(responseBody)) {
                        GGTextUtils.print(TAG, "response", responseBody);
                    }

                    // put the buffered entity back so it can be read again
                    response.setEntity(buffer);
                    response.setStatusLine(response.getStatusLine());
                    return response;
                }
            });
            // Runs after execute returns. A Jackson parse error is an IOException, which the
            // general catch below turns into null.
            return parseResponse(response, responseType);
        } catch (SocketTimeoutException e) {
            RaveLog.e(TAG, "Error, server unavailable", e);
            // The original timeout is replaced by one whose message is the fixed text
            // "BFServerUnavailableStr", and SusiAPI passes it on to listeners.
            throw new SocketTimeoutException("BFServerUnavailableStr");
        } catch (Exception e) {
            RaveLog.e(TAG, "Error performing HTTP request", e);
        }

        return null;
    }

    private <T> T parseResponse(HttpResponse response, Class<T> responseType) throws IOException {

        InputStream content = response.getEntity().getContent();

        String buf = streamToString(content);

        ObjectMapper om = new ObjectMapper();
        // Unknown properties are ignored, so a response class only needs the fields it uses.
        om.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        T output = null;

        // if jsonp, extract actual json object (ex: (json);)
        if (buf.startsWith("(") && buf.endsWith(");")) {
            // Drops the first character and the last two: ({"a":1}); becomes {"a":1}.
            buf = buf.substring(1, buf.length() - 2);
            output = om.readValue(buf, responseType);
        } else {
            output = om.readValue(buf, responseType);
        }

        return output;
    }

    /**
     * readLine drops line breaks, so a multi-line body is joined into one line. Bytes are decoded
     * with the platform default charset.
     */
    String streamToString(InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = br.readLine()) != null) {
            out.append(line);
        }
        br.close();
        return out.toString();
    }

}
