package com.calsalio.bluetoothcup.utils;

import android.content.Context;

import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * A general http request library. 需要以下权限设置：
 * 
 * <pre>
 * {@code
 * <uses-permission android:name="android.permission.INTERNET" />
 * }
 * <ul>
 * <li>将返回的HttpEntity对象转化为字符串的方法名必须以ForString结尾</li>
 * <li>将返回的HttpEntity对象转化为字节数组的方法名必须以ForBytes结尾</li>
 * </ul>
 */
public final class HttpUtils {

    /**
     * Only a private constructor exists, so the class cannot be instantiated and every entry point
     * is a static method.
     */
    private HttpUtils() {
    }

    /**
     * 检查网络是否可用。
     * 
     * @param context
     * @return 返回网络是否可用，true表示可用；false表示不可用。
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkHelper.isNetworkAvailable(context);
    }

    /**
     * 检查移动数据网络是否可用。
     * 
     * @param context
     * @return 返回移动数据网络是否可用，true表示可用；false表示不可用。
     */
    public static boolean isMobileAvailable(Context context) {
        return NetworkHelper.isMobileAvailable(context);
    }

    /**
     * 检查Wifi网络是否可用。
     * 
     * @param context
     * @return 返回Wifi网络是否可用，true表示可用；false表示不可用。
     */
    public static boolean isWifiAvailable(Context context) {
        return NetworkHelper.isWifiAvailable(context);
    }

    /**
     * 生成UA
     * 
     * @param context
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String genUserAgent(Context context)
            throws UnsupportedEncodingException {
        // Declared to throw UnsupportedEncodingException. Because that is an IOException, the
        // request methods map it to NetworkException.
        return SystemInfoUtils.getUserAgent(context);
    }

    /**
     * 底层GET接口。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回HttpEntity；失败时抛出异常。
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    private static HttpEntity get(final Context context, String strUrl,
                                  final List<NameValuePair> listNameValuePairs, final String strCookie)
            throws NetworkException, NetworkTimeoutException,
            ServerNotResponseException, BusinessException {
        HttpEntity httpEntity = null;
        // The catch order below is required: ConnectionPoolTimeoutException extends
        // ConnectTimeoutException, and every caught type is an IOException. Moving the IOException
        // catch earlier would not compile, and it would hide the more specific mappings. Every
        // failure that reaches this try leaves as one of the declared checked exceptions.
        try {

            // 设置URL参数
            final StringBuffer sbUrl = new StringBuffer();
            sbUrl.append(strUrl);
            if ((listNameValuePairs != null) && (listNameValuePairs.size() > 0)) {

                // The pairs are form-encoded in UTF-8 and joined with '&'. For example, a=1 and
                // b="x y" become "a=1&b=x+y", giving "url?a=1&b=x+y". An empty or null list sends
                // strUrl unchanged. strUrl is expected to carry no query of its own, because "?"
                // is always added before the pairs.
                final String strParam = URLEncodedUtils.format(
                        listNameValuePairs, HTTP.UTF_8);
                sbUrl.append("?");
                sbUrl.append(strParam);
            }

            // 调用get，访问URL，获取服务器数据
            final HttpClient httpClient = CustomHttpClient
                    .getHttpClient(context);
            // A null client gives a null result, not an exception. The public wrappers pass this
            // on as a null return.
            if (httpClient == null) {
                return null;
            }

            final HttpGet httpGet = new HttpGet(sbUrl.toString());

            // 设置Cookie
            if (!StringUtils.isNull(strCookie)) {
                // The Cookie header is added only when StringUtils.isNull reports false for
                // strCookie. setHeader replaces any Cookie header already on the request.
                Header cookieHeader = new BasicHeader("Cookie", strCookie);
                httpGet.setHeader(cookieHeader);
            }

            // 设置UA
            HttpParams httpParams = httpGet.getParams();
            // The User-Agent is set on each request's own params. An UnsupportedEncodingException
            // from building it is an IOException, so it ends up as NetworkException("其他网络异常").
            String userAgent = genUserAgent(context);
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
            httpGet.setParams(httpParams);

            final HttpResponse httpResponse = httpClient.execute(httpGet);
            final StatusLine statusLine = httpResponse.getStatusLine();
            // A null status line falls through with httpEntity still null, so the caller sees null
            // rather than an exception.
            if (statusLine != null) {

                final int iStatusCode = statusLine.getStatusCode();
                // Any other status is read to its end here, so its connection goes back to the
                // pool before a redirect is followed or the error is thrown.
                if (iStatusCode != HttpStatus.SC_OK) {
                    EntityUtils.consume(httpResponse.getEntity());
                }
                // Only 200 yields a body. Every status other than 200, 301 or 302, including other
                // 2xx and 3xx codes, becomes a BusinessException carrying the code.
                if (iStatusCode == HttpStatus.SC_OK) {

                    // 成功时取出内容
                    httpEntity = httpResponse.getEntity();

                } else if (iStatusCode == HttpStatus.SC_MOVED_PERMANENTLY
                        || iStatusCode == HttpStatus.SC_MOVED_TEMPORARILY) {

                    // 如有301或302跳转，重新发送请求
                    final Header[] headers = httpResponse
                            .getHeaders("Location");
                    // A 301 or 302 without a Location header leaves httpEntity null. The public
                    // wrappers then return null instead of throwing.
                    if (headers != null && headers.length > 0) {

                        // Only the first Location header is used if the server sends several.
                        String strRedirectUrl = headers[0].getValue();
                        
                        // 避免URL内有空格导致后台对URI解析失败
                        strRedirectUrl = strRedirectUrl.replace(" ", "%20");
                        
                        // A relative Location is resolved against the request URL; the cookie
                        // follows only to the same host.
                        final URI redirectUri = httpGet.getURI().resolve(strRedirectUrl);
                        if (!httpGet.getURI().getHost().equalsIgnoreCase(redirectUri.getHost())) {
                            throw new BusinessException("服务器错误，Http Status："
                                    + iStatusCode);
                        }
                        // The Location is the whole target, so the pairs are not appended again.
                        httpEntity = get(context, redirectUri.toString(),
                                null, strCookie);
                    }

                } else {

                    // 失败时抛出异常
                    throw new BusinessException("服务器错误，Http Status："
                            + iStatusCode);
                }
            }

        } catch (ClientProtocolException e) {

            // 返回ClientProtocolException，表明服务器与客户端的网络协议不兼容
            throw new NetworkException("服务器与客户端的网络协议不兼容", e);

        } catch (ConnectionPoolTimeoutException e) {

            // 返回ConnectionPoolTimeoutException，表明客户端连接池异常
            throw new NetworkException("客户端连接池异常", e);

        } catch (ConnectTimeoutException e) {

            // 返回ConnectTimeoutException等异常时，表明连接、连接阻塞或读数据超时
            throw new NetworkTimeoutException("请求服务器超时", e);

        } catch (SocketTimeoutException e) {

            // 返回ConnectTimeoutException等异常时，表明连接、连接阻塞或读数据超时
            throw new NetworkTimeoutException("服务器响应超时", e);

        } catch (NoHttpResponseException e) {

            // 服务器未响应
            throw new ServerNotResponseException("服务器无响应", e);

        } catch (IOException e) {

            // 其他IO异常
            throw new NetworkException("其他网络异常", e);
        }

        // The returned entity still holds the connection. The caller must read it or call
        // consumeContent, as the public wrappers do in their finally blocks.
        return httpEntity;
    }

    /**
     * 将返回结果封装成字符串的GET数据请求方法。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity字符串数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static String getForString(Context context, String strUrl,
                                      List<NameValuePair> listNameValuePairs, String strCookie)
            throws NetworkException, NetworkTimeoutException,
            ServerNotResponseException, BusinessException {
        String ret = null;

        // 检查参数
        if (context == null) {

            // A null context returns null after logging instead of throwing. The log call gets a
            // null context here because none is available.
            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }

        // Only null is rejected. An empty or malformed URL goes on to the HttpGet constructor,
        // which throws an unchecked exception that none of the catches here handle.
        if (strUrl == null) {

            LogUtils.e(context, "参数strUrl不能为空", null);
            return null;
        }

        // 调用get请求
        final HttpEntity httpEntity = get(context, strUrl, listNameValuePairs,
                strCookie);

        // A null entity can come from a missing client, a null status line or a redirect without
        // Location. It is returned as null, never thrown.
        if (httpEntity == null) {
            return null;
        }

        try {
            // UTF-8 is used only when the response's Content-Type carries no charset. A declared
            // charset takes precedence.
            ret = EntityUtils.toString(httpEntity, HTTP.UTF_8);
        } catch (ParseException e) {

            // Parse and read failures are logged and swallowed, so ret stays null. Callers cannot
            // tell this case apart from the other null returns.
            LogUtils.e(context, "解析HttpEntity异常", e);
        } catch (IOException e) {

            LogUtils.e(context, "输出HttpEntity内容异常", e);
        } finally {

            // 释放HTTP连接
            try {
                // This runs whether or not reading succeeded, so the connection held by the
                // response is always released. A failure while releasing is only logged, and the
                // string already read is still returned.
                httpEntity.consumeContent();
            } catch (IOException e) {

                LogUtils.e(context, "释放HTTP连接异常", e);
            }
        }

        return ret;
    }

    /**
     * 将返回结果封装成字符串的GET数据请求方法。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @return 成功时返回：Http Entity字符串数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static String getForString(Context context, String strUrl,
                                      List<NameValuePair> listNameValuePairs) throws NetworkException,
            NetworkTimeoutException, ServerNotResponseException,
            BusinessException {
        // Passing null for the cookie means no Cookie header is sent.
        return getForString(context, strUrl, listNameValuePairs, null);
    }

    /**
     * 将返回结果封装成字节数组的GET数据请求方法。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity字节数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static byte[] getForBytes(Context context, String strUrl,
                                     List<NameValuePair> listNameValuePairs, String strCookie)
            throws NetworkException, NetworkTimeoutException,
            ServerNotResponseException, BusinessException {
        byte[] ret = null;

        // 检查参数
        if (context == null) {

            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }

        if (strUrl == null) {

            LogUtils.e(context, "参数strUrl不能为空", null);
            return null;
        }

        // 调用get请求
        final HttpEntity httpEntity = get(context, strUrl, listNameValuePairs,
                strCookie);

        if (httpEntity == null) {
            return null;
        }

        try {

            // Reads the body raw with no charset decoding, which is why only IOException needs
            // handling. A read failure is logged and null is returned.
            ret = EntityUtils.toByteArray(httpEntity);
        } catch (IOException e) {

            LogUtils.e(context, "输出HttpEntity内容异常", e);
        } finally {

            // 释放HTTP连接
            try {
                // This runs on both success and failure, releasing the connection held by the
                // response. A failure here is only logged, and the bytes already read are still
                // returned.
                httpEntity.consumeContent();
            } catch (IOException e) {

                LogUtils.e(context, "释放HTTP连接异常", e);
            }
        }

        return ret;
    }

    /**
     * 将返回结果封装成字节数组的GET数据请求方法。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @return 成功时返回：Http Entity字节数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static byte[] getForBytes(Context context, String strUrl,
                                     List<NameValuePair> listNameValuePairs) throws NetworkException,
            NetworkTimeoutException, ServerNotResponseException,
            BusinessException {
        // Passing null for the cookie means no Cookie header is sent.
        return getForBytes(context, strUrl, listNameValuePairs, null);
    }

    /**
     * 底层POST FORM接口。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity；失败时抛出异常。
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    private static HttpEntity postForm(final Context context, String strUrl,
                                       final List<NameValuePair> listNameValuePairs, final String strCookie)
            throws NetworkException, NetworkTimeoutException,
            ServerNotResponseException, BusinessException {
        HttpEntity httpEntity = null;

        try {
            // 调用post，访问URL，获取服务器数据
            final HttpClient httpClient = CustomHttpClient
                    .getHttpClient(context);
            if (httpClient == null) {
                return null;
            }

            // Unlike get, the pairs are not added to the URL; they go into the request body below.
            final HttpPost httpPost = new HttpPost(strUrl);

            // 设置Cookie
            if (!StringUtils.isNull(strCookie)) {
                Header cookieHeader = new BasicHeader("Cookie", strCookie);
                httpPost.setHeader(cookieHeader);
            }

            // 设置UA
            HttpParams httpParams = httpPost.getParams();
            String userAgent = genUserAgent(context);
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
            httpPost.setParams(httpParams);

            // 设置提交的参数
            if ((listNameValuePairs != null)
                    && (listNameValuePairs.size() > 0)) {

                // The body is application/x-www-form-urlencoded in UTF-8, for example "a=1&b=x+y".
                // With a null or empty list no entity is set, and the POST goes out with an empty
                // body.
                final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
                        listNameValuePairs, HTTP.UTF_8);
                httpPost.setEntity(urlEncodedFormEntity);
            }

            final HttpResponse httpResponse = httpClient.execute(httpPost);
            final StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine != null) {

                final int iStatusCode = statusLine.getStatusCode();
                // Any other status is read to its end here, so its connection goes back to the
                // pool before a redirect is followed or the error is thrown.
                if (iStatusCode != HttpStatus.SC_OK) {
                    EntityUtils.consume(httpResponse.getEntity());
                }
                if (iStatusCode == HttpStatus.SC_OK) {

                    // 成功时取出内容
                    httpEntity = httpResponse.getEntity();

                } else if (iStatusCode == HttpStatus.SC_MOVED_PERMANENTLY
                        || iStatusCode == HttpStatus.SC_MOVED_TEMPORARILY) {

                    // 如有301或302跳转，重新发送请求
                    final Header[] headers = httpResponse
                            .getHeaders("Location");
                    if (headers != null && headers.length > 0) {

                        String strRedirectUrl = headers[0].getValue();
                        
                        // 避免URL内有空格导致后台对URI解析失败
                        strRedirectUrl = strRedirectUrl.replace(" ", "%20");
                        
                        // A relative Location is resolved against the request URL; the cookie and
                        // the form follow only to the same host.
                        final URI redirectUri = httpPost.getURI().resolve(strRedirectUrl);
                        if (!httpPost.getURI().getHost().equalsIgnoreCase(redirectUri.getHost())) {
                            throw new BusinessException("服务器错误，Http Status："
                                    + iStatusCode);
                        }
                        // Each redirect hop re-posts the same form pairs and cookie to the new URL
                        // as a POST, not a GET. The chain ends only on a non-redirect status or a
                        // redirect without Location.
                        httpEntity = postForm(context, redirectUri.toString(),
                                listNameValuePairs, strCookie);
                    }

                } else {

                    // 失败时抛出异常
                    throw new BusinessException("服务器错误，Http Status："
                            + iStatusCode);
                }
            }

        } catch (ClientProtocolException e) {

            // 返回ClientProtocolException，表明服务器与客户端的网络协议不兼容
            throw new NetworkException("服务器与客户端的网络协议不兼容", e);

        } catch (ConnectionPoolTimeoutException e) {

            // 返回ConnectionPoolTimeoutException，表明客户端连接池异常
            throw new NetworkException("客户端连接池异常", e);

        } catch (ConnectTimeoutException e) {

            // 返回ConnectTimeoutException等异常时，表明连接、连接阻塞或读数据超时
            throw new NetworkTimeoutException("请求服务器超时", e);

        } catch (SocketTimeoutException e) {

            // 返回ConnectTimeoutException等异常时，表明连接、连接阻塞或读数据超时
            throw new NetworkTimeoutException("服务器响应超时", e);

        } catch (NoHttpResponseException e) {

            // 服务器未响应
            throw new ServerNotResponseException("服务器无响应", e);

        } catch (IOException e) {

            // 其他IO异常
            throw new NetworkException("其他网络异常", e);
        }

        return httpEntity;
    }

    /**
     * 将返回结果封装成字符串的POST接口。
     * <p>
     * 默认Content-Type为application/x-www-form-urlencoded
     * </p>
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity字符串数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static String postFormForString(Context context, String strUrl,
                                           List<NameValuePair> listNameValuePairs, String strCookie)
            throws NetworkException, NetworkTimeoutException,
            ServerNotResponseException, BusinessException {
        String ret = null;

        // 检查参数
        if (context == null) {

            // A null context returns null after logging instead of throwing.
            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }

        // Only null is rejected. An invalid URL makes the HttpPost constructor throw an unchecked
        // exception that is not caught here.
        if (strUrl == null) {

            LogUtils.e(context, "参数strUrl不能为空", null);
            return null;
        }

        final HttpEntity httpEntity = postForm(context, strUrl,
                listNameValuePairs, strCookie);

        // A null entity can come from a missing client, a null status line or a redirect without
        // Location. It is passed on as null.
        if (httpEntity == null) {
            return null;
        }

        try {

            // UTF-8 is the fallback only when the response declares no charset. A parse or read
            // failure is logged and leaves ret null.
            ret = EntityUtils.toString(httpEntity, HTTP.UTF_8);
        } catch (ParseException e) {

            LogUtils.e(context, "解析HttpEntity异常", e);
        } catch (IOException e) {

            LogUtils.e(context, "输出HttpEntity内容异常", e);
        } finally {

            // 释放HTTP连接
            try {
                // This releases the connection whether or not reading succeeded. A release failure
                // is only logged.
                httpEntity.consumeContent();
            } catch (IOException e) {

                LogUtils.e(context, "释放HTTP连接异常", e);
            }
        }

        return ret;
    }

    /**
     * 将返回结果封装成字符串的POST接口。
     * <p>
     * 默认Content-Type为application/x-www-form-urlencoded
     * </p>
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @return 成功时返回：Http Entity字符串数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static String postFormForString(Context context, String strUrl,
                                           List<NameValuePair> listNameValuePairs) throws NetworkException,
            NetworkTimeoutException, ServerNotResponseException,
            BusinessException {
        // Passing null for the cookie means no Cookie header is sent.
        return postFormForString(context, strUrl, listNameValuePairs, null);
    }

    /**
     * 将返回结果封装成字节数组的POST接口。
     * <p>
     * 默认Content-Type为application/x-www-form-urlencoded
     * </p>
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity字节数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static byte[] postFormForBytes(Context context, String strUrl,
                                          List<NameValuePair> listNameValuePairs, String strCookie)
            throws NetworkException, NetworkTimeoutException,
            ServerNotResponseException, BusinessException {
        byte[] ret = null;

        // 检查参数
        if (context == null) {

            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }

        if (strUrl == null) {

            LogUtils.e(context, "参数strUrl不能为空", null);
            return null;
        }

        final HttpEntity httpEntity = postForm(context, strUrl,
                listNameValuePairs, strCookie);

        if (httpEntity == null) {
            return null;
        }

        try {

            // Raw body bytes with no decoding. A read failure is logged and null is returned.
            ret = EntityUtils.toByteArray(httpEntity);
        } catch (IOException e) {

            LogUtils.e(context, "输出HttpEntity内容异常", e);
        } finally {

            // 释放HTTP连接
            try {
                // This releases the connection whether or not reading succeeded. A release failure
                // is only logged.
                httpEntity.consumeContent();
            } catch (IOException e) {

                LogUtils.e(context, "释放HTTP连接异常", e);
            }
        }

        return ret;
    }

    /**
     * 将返回结果封装成字节数组的POST接口。
     * <p>
     * 默认Content-Type为application/x-www-form-urlencoded
     * </p>
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listNameValuePairs
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();<br>
     * listNameValuePairs.add(new BasicNameValuePair("key1", value1));<br>
     * listNameValuePairs.add(new BasicNameValuePair("key2", value2));<br>
     * ...
     *            </code>
     *            </p>
     * @return 成功时返回：Http Entity字节数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws ServerNotResponseException
     *             服务器无响应
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static byte[] postFormForBytes(Context context, String strUrl,
                                          List<NameValuePair> listNameValuePairs) throws NetworkException,
            NetworkTimeoutException, ServerNotResponseException,
            BusinessException {
        // Passing null for the cookie means no Cookie header is sent.
        return postFormForBytes(context, strUrl, listNameValuePairs, null);
    }

    /**
     * 底层POST Multi接口。
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listFormBodyParts
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new StringBody(value1, Charset.forName("UTF-8"))));<br>
     * listFormBodyParts.add(new FormBodyPart("key2", new StringBody(value2, Charset.forName("UTF-8"))));<br>
     * ...
     *            </code>
     *            </p>
     *            或者
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new ByteArrayBody(value1, "image/jpeg", "icon.jpg")));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity；失败时抛出异常。
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    private static HttpEntity postMulti(final Context context, String strUrl,
                                        final List<FormBodyPart> listFormBodyParts, final String strCookie)
            throws NetworkException, NetworkTimeoutException, BusinessException {
        HttpEntity httpEntity = null;

        // Same catch order as in get, with one difference: NoHttpResponseException is rethrown as
        // NetworkTimeoutException here. Multipart callers therefore never see
        // ServerNotResponseException, which is why the postMulti methods do not declare it.
        try {
            // 调用post，访问URL，获取服务器数据
            final HttpClient httpClient = CustomHttpClient
                    .getHttpClient(context);
            if (httpClient == null) {
                return null;
            }

            final HttpPost httpPost = new HttpPost(strUrl);

            // 设置Cookie
            if (!StringUtils.isNull(strCookie)) {
                Header cookieHeader = new BasicHeader("Cookie", strCookie);
                httpPost.setHeader(cookieHeader);
            }

            // 设置UA
            HttpParams httpParams = httpPost.getParams();
            String userAgent = genUserAgent(context);
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
            httpPost.setParams(httpParams);

            // 设置提交的参数
            final MultipartEntity multipartEntity = new MultipartEntity();

            // Parts are added in list order, so the body keeps the caller's order. With a null or
            // empty list the multipart entity is built but never attached, so the POST has no body
            // and no multipart Content-Type.
            if ((listFormBodyParts != null) && (listFormBodyParts.size() > 0)) {
                for (int iIndex = 0; iIndex < listFormBodyParts.size(); iIndex++) {
                    final FormBodyPart formBodyPart = listFormBodyParts
                            .get(iIndex);
                    multipartEntity.addPart(formBodyPart);
                }
                httpPost.setEntity(multipartEntity);

            }

            final HttpResponse httpResponse = httpClient.execute(httpPost);
            final StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine != null) {

                final int iStatusCode = statusLine.getStatusCode();
                // Any other status is read to its end here, so its connection goes back to the
                // pool before a redirect is followed or the error is thrown.
                if (iStatusCode != HttpStatus.SC_OK) {
                    EntityUtils.consume(httpResponse.getEntity());
                }
                if (iStatusCode == HttpStatus.SC_OK) {

                    // 成功时取出内容
                    httpEntity = httpResponse.getEntity();

                } else if (iStatusCode == HttpStatus.SC_MOVED_PERMANENTLY
                        || iStatusCode == HttpStatus.SC_MOVED_TEMPORARILY) {

                    // 如有301或302跳转，重新发送请求
                    final Header[] headers = httpResponse
                            .getHeaders("Location");
                    if (headers != null && headers.length > 0) {

                        String strRedirectUrl = headers[0].getValue();
                        
                        // 避免URL内有空格导致后台对URI解析失败
                        strRedirectUrl = strRedirectUrl.replace(" ", "%20");
                        
                        // A relative Location is resolved against the request URL; the cookie and
                        // the parts follow only to the same host.
                        final URI redirectUri = httpPost.getURI().resolve(strRedirectUrl);
                        if (!httpPost.getURI().getHost().equalsIgnoreCase(redirectUri.getHost())) {
                            throw new BusinessException("服务器错误，Http Status："
                                    + iStatusCode);
                        }
                        // The same FormBodyPart list is added to a fresh MultipartEntity on each
                        // hop. Each part body is written once per request sent.
                        httpEntity = postMulti(context, redirectUri.toString(),
                                listFormBodyParts, strCookie);
                    }

                } else {

                    // 失败时抛出异常
                    throw new BusinessException("服务器错误，Http Status："
                            + iStatusCode);
                }
            }

        } catch (ClientProtocolException e) {

            // 返回ClientProtocolException，表明服务器与客户端的网络协议不兼容
            throw new NetworkException("服务器与客户端的网络协议不兼容", e);

        } catch (ConnectionPoolTimeoutException e) {

            // 返回ConnectionPoolTimeoutException，表明客户端连接池异常
            throw new NetworkException("客户端连接池异常", e);

        } catch (ConnectTimeoutException e) {

            // 返回ConnectTimeoutException等异常时，表明连接、连接阻塞或读数据超时
            throw new NetworkTimeoutException("请求服务器超时", e);

        } catch (SocketTimeoutException e) {

            // 返回ConnectTimeoutException等异常时，表明连接、连接阻塞或读数据超时
            throw new NetworkTimeoutException("服务器响应超时", e);

        } catch (NoHttpResponseException e) {

            // 服务器未响应
            throw new NetworkTimeoutException("服务器无响应", e);

        } catch (IOException e) {

            // 其他IO异常
            throw new NetworkException("其他网络异常", e);
        }

        return httpEntity;
    }

    /**
     * 将返回结果封装成字符串的POST Multi接口。
     * <p>
     * 默认Content-Type为multipart/form-data
     * </p>
     * 
     * @param context
     *            Android调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listFormBodyParts
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new StringBody(value1, Charset.forName("UTF-8"))));<br>
     * listFormBodyParts.add(new FormBodyPart("key2", new StringBody(value2, Charset.forName("UTF-8"))));<br>
     * ...
     *            </code>
     *            </p>
     *            或者
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new ByteArrayBody(value1, "image/jpeg", "icon.jpg")));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity字符串数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static String postMultiForString(final Context context,
                                            String strUrl, final List<FormBodyPart> listFormBodyParts,
                                            final String strCookie) throws NetworkException,
            NetworkTimeoutException, BusinessException {
        String ret = null;

        // 检查参数
        if (context == null) {

            // A null context returns null after logging instead of throwing.
            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }

        // Only null is rejected. An invalid URL makes the HttpPost constructor throw an unchecked
        // exception.
        if (strUrl == null) {

            LogUtils.e(context, "参数strUrl不能为空", null);
            return null;
        }

        final HttpEntity httpEntity = postMulti(context, strUrl,
                listFormBodyParts, strCookie);

        // A null entity can come from a missing client, a null status line or a redirect without
        // Location.
        if (httpEntity == null) {
            return null;
        }

        try {

            // UTF-8 is the fallback only when the response declares no charset. A parse or read
            // failure is logged and leaves ret null.
            ret = EntityUtils.toString(httpEntity, HTTP.UTF_8);
        } catch (ParseException e) {

            LogUtils.e(context, "解析HttpEntity异常", e);
        } catch (IOException e) {

            LogUtils.e(context, "输出HttpEntity内容异常", e);
        } finally {

            // 释放HTTP连接
            try {
                // This releases the connection whether or not reading succeeded. A release failure
                // is only logged.
                httpEntity.consumeContent();
            } catch (IOException e) {

                LogUtils.e(context, "释放HTTP连接异常", e);
            }
        }

        return ret;
    }

    /**
     * 将返回结果封装成字符串的POST Multi接口。
     * <p>
     * 默认Content-Type为multipart/form-data
     * </p>
     * 
     * @param context
     *            Android调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listFormBodyParts
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new StringBody(value1, Charset.forName("UTF-8"))));<br>
     * listFormBodyParts.add(new FormBodyPart("key2", new StringBody(value2, Charset.forName("UTF-8"))));<br>
     * ...
     *            </code>
     *            </p>
     *            或者
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new ByteArrayBody(value1, "image/jpeg", "icon.jpg")));<br>
     * ...
     *            </code>
     *            </p>
     * @return 成功时返回：Http Entity字符串数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static String postMultiForString(final Context context,
                                            String strUrl, final List<FormBodyPart> listFormBodyParts)
            throws NetworkException, NetworkTimeoutException,
            BusinessException {
        // Passing null for the cookie means no Cookie header is sent.
        return postMultiForString(context, strUrl, listFormBodyParts, null);
    }

    /**
     * 将返回结果封装成字节数组的POST Multi接口。
     * <p>
     * 默认Content-Type为multipart/form-data
     * </p>
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listFormBodyParts
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new StringBody(value1, Charset.forName("UTF-8"))));<br>
     * listFormBodyParts.add(new FormBodyPart("key2", new StringBody(value2, Charset.forName("UTF-8"))));<br>
     * ...
     *            </code>
     *            </p>
     *            或者
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new ByteArrayBody(value1, "image/jpeg", "icon.jpg")));<br>
     * ...
     *            </code>
     *            </p>
     * @param strCookie
     *            Cookie，可以为空。
     * @return 成功时返回：Http Entity字节数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static byte[] postMultiForBytes(final Context context,
                                           String strUrl, final List<FormBodyPart> listFormBodyParts,
                                           final String strCookie) throws NetworkException,
            NetworkTimeoutException, BusinessException {
        byte[] ret = null;

        // 检查参数
        if (context == null) {

            LogUtils.e(null, "参数context不能为空", null);
            return null;
        }

        if (strUrl == null) {

            LogUtils.e(context, "参数strUrl不能为空", null);
            return null;
        }

        final HttpEntity httpEntity = postMulti(context, strUrl,
                listFormBodyParts, strCookie);

        if (httpEntity == null) {
            return null;
        }

        try {

            // Raw body bytes with no decoding. A read failure is logged and null is returned.
            ret = EntityUtils.toByteArray(httpEntity);
        } catch (IOException e) {

            LogUtils.e(context, "输出HttpEntity内容异常", e);
        } finally {

            // 释放HTTP连接
            try {
                // This releases the connection whether or not reading succeeded. A release failure
                // is only logged.
                httpEntity.consumeContent();
            } catch (IOException e) {

                LogUtils.e(context, "释放HTTP连接异常", e);
            }
        }

        return ret;
    }

    /**
     * 将返回结果封装成字节数组的POST Multi接口。
     * <p>
     * 默认Content-Type为multipart/form-data
     * </p>
     * 
     * @param context
     *            调用请求的Context，不能为空。
     * @param strUrl
     *            要请求的URL，不能为空。
     * @param listFormBodyParts
     *            请求的内容。可以为空。每次需要通过如下方式新建集合，如：
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new StringBody(value1, Charset.forName("UTF-8"))));<br>
     * listFormBodyParts.add(new FormBodyPart("key2", new StringBody(value2, Charset.forName("UTF-8"))));<br>
     * ...
     *            </code>
     *            </p>
     *            或者
     *            <p>
     *            <code>
     * final List<FormBodyPart> listFormBodyParts = new ArrayList<FormBodyPart>();<br>
     * listFormBodyParts.add(new FormBodyPart("key1", new ByteArrayBody(value1, "image/jpeg", "icon.jpg")));<br>
     * ...
     *            </code>
     *            </p>
     * @return 成功时返回：Http Entity字节数据；
     *         <p>
     *         失败时返回：null
     *         </p>
     * @throws NetworkException
     *             网络异常。包括：客户端连接池异常、协议异常、网络异常。
     * @throws NetworkTimeoutException
     *             网络超时异常。包括：连接超时、连接阻塞超时、服务器连接超时、等待服务器响应超时。
     * @throws BusinessException
     *             业务异常。包括：服务器返回非200、301或302时。
     */
    public static byte[] postMultiForBytes(final Context context,
                                           String strUrl, final List<FormBodyPart> listFormBodyParts)
            throws NetworkException, NetworkTimeoutException,
            BusinessException {
        // Passing null for the cookie means no Cookie header is sent.
        return postMultiForBytes(context, strUrl, listFormBodyParts, null);
    }
}
