/*
 * Builds one shared Apache HttpClient the first time getHttpClient is called with a non-null
 * Context, and returns that same instance afterwards. The client uses a thread-safe pooled
 * connection manager, HTTP and HTTPS schemes, fixed timeouts, no automatic redirects and a custom
 * retry policy. The connection timeout is picked once at creation from the Wi-Fi state and is not
 * updated later. setSoTimeout and resetSoTimeout change the params of the shared client, so a
 * timeout set by one caller applies to every request on every thread until it is reset.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * HttpClient工具类，用于http请求
 *
 */
public final class CustomHttpClient {

    /**
     * Stays null until construction succeeds; after a caught failure it is still null, so the next
     * call tries again.
     */
    private static DefaultHttpClient sCustomHttpClient;// 单例

    /**
     * Checks run in order: the attempt limit first, then dropped responses, then SSL handshakes,
     * then the body check. An executionCount of 3 or more stops retrying, so a request runs at
     * most three times. For example, failures with counts 1 and 2 can be retried, but a failure
     * with count 3 is not.
     */
    private static HttpRequestRetryHandler sRequestRetryHandler = new HttpRequestRetryHandler() {
        // 自定义的恢复策略
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // 设置恢复策略，在发生异常时候将自动重试3次
            if (executionCount >= 3) {
                // 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            // This test comes before the body check, so a dropped response is retried even for
            // POST.
            if (exception instanceof NoHttpResponseException) {
                // 如果服务器丢掉了连接，那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // 不要重试SSL握手异常
                return false;
            }
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // A request that carries an entity, such as POST or PUT, is treated as non-idempotent,
            // while GET and similar requests are retried for any other IOException.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // 如果请求被认为是幂等的，那么就重试
                return true;
            }
            // A request with a body may already have reached the server, so it is not retried and
            // is never submitted twice.
            return false;
        }
    };

    /**
     * Private so the class is used only through its static methods.
     */
    private CustomHttpClient() {
    }

    /**
     * 获取client对象request
     * @return client
     */
    public static synchronized HttpClient getHttpClient(Context context) {
        // A null Context returns null without building the client, so callers must check the
        // result.
        if (null == context) {
            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }
        // The null check runs inside a synchronized method, so concurrent first calls still build
        // only one client.
        if (null == sCustomHttpClient) {

            try {
                // Created first because its constructor declares the checked key and algorithm
                // exceptions handled below.
                SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);

                HttpParams params = new BasicHttpParams();
                // 设置一些基本参数
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
                // With Expect: 100-continue off, request bodies are sent immediately instead of
                // waiting for an interim server reply.
                HttpProtocolParams.setUseExpectContinue(params, false);
                HttpProtocolParams.setUserAgent(params, "fordcup");
                // Allows up to 800 pooled connections in total but only 10 per route, set below.
                // An eleventh concurrent request to one host waits up to 3000 ms for a free
                // connection.
                ConnManagerParams.setMaxTotalConnections(params, 800);
                // 从连接池中取连接的超时时间
                ConnManagerParams.setTimeout(params, 3000L);
                ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
                // 设置连接超时
                if (NetworkHelper.isWifiAvailable(context)) {
                    // A connection timeout of 5000 ms on Wi-Fi, otherwise 6000 ms, fixed at
                    // creation time.
                    HttpConnectionParams.setConnectionTimeout(params, 5000);
                } else {
                    HttpConnectionParams.setConnectionTimeout(params, 6000);
                }

                // Socket 超时,在传完最后一个数据包前的等待时间
                HttpConnectionParams.setSoTimeout(params, 7000);

                // 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Plain HTTP on port 80; HTTPS is registered below on port 443 with the factory
                // created above.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

                // Host names are checked with Apache's browser-compatible rule.
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                Scheme sch = new Scheme("https", sf, 443);

                schemeRegistry.register(sch);

                // 使用线程安全的连接管理来创建 HttpClient
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
                // ThreadSafeClientConnManager lets this single client serve requests from many
                // threads at once.
                sCustomHttpClient = new DefaultHttpClient(conMgr, params);
                // isRedirectRequested always returns false, so 3xx responses are handed back to
                // the caller as they are and getLocationURI is never consulted.
                sCustomHttpClient.setRedirectHandler(new RedirectHandler() {
                    @Override
                    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                        return false;
                    }

                    @Override
                    public URI getLocationURI(HttpResponse response,
                                              org.apache.http.protocol.HttpContext context)
                            throws ProtocolException {
                        return null;
                    }
                });
                sCustomHttpClient.setHttpRequestRetryHandler(sRequestRetryHandler);
            } catch (KeyManagementException e) {
                e.printStackTrace();
                LogUtils.e(context, "秘钥管理异常", e);
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
                LogUtils.e(context, "alias password的密码不正确", e);
            } catch (KeyStoreException e) {
                LogUtils.e(context, "秘钥库异常", e);
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                LogUtils.e(context, "加密算法异常", e);
                e.printStackTrace();
            }
        }
        return sCustomHttpClient;
    }

    /**
     * Changes the socket timeout on the shared params, and builds the client if it does not exist
     * yet. Every later request on every thread uses the new value until resetSoTimeout is called.
     */
    public static void setSoTimeout(Context context, int sotimeout) {
        HttpClient httpclient = getHttpClient(context);
        if (null != httpclient) {
            DefaultHttpClient client = (DefaultHttpClient) httpclient;
            HttpParams params = client.getParams();
            // 设置 Socket 超时,在传完最后一个数据包前的等待时间
            HttpConnectionParams.setSoTimeout(params, sotimeout);
            // The params object is the client's own, so passing it back keeps the same instance.
            client.setParams(params);
        }
    }

    /**
     * Restores 7000 ms, the same value set when the client is built.
     */
    public static void resetSoTimeout(Context context) {
        HttpClient httpclient = getHttpClient(context);
        if (null != httpclient) {
            DefaultHttpClient client = (DefaultHttpClient) httpclient;
            HttpParams params = client.getParams();
            // 设置 Socket 超时,在传完最后一个数据包前的等待时间
            HttpConnectionParams.setSoTimeout(params, 7000);
            client.setParams(params);
        }
    }

    /**
     * Wraps Apache's browser-compatible verifier as a javax HostnameVerifier, so the same host
     * name rule can be used where that interface is expected.
     */
    final static HostnameVerifier BROWSER_COMPATIBLE_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };
}
