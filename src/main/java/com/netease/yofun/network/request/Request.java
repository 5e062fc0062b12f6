/*
 * Runs one HTTP exchange with HttpURLConnection and turns the outcome into exactly one callback on
 * the main thread. send() hands run() to the NetworkExecutor pool. run() builds the URL, JSON body
 * and headers, reads the response, and ends in success(resp) or fail(code, msg); both post through
 * the executor's main Handler. The response class comes from the generic argument of the concrete
 * subclass. cancel() only sets a flag, which is checked before connecting and again after the body
 * is read.
 */
package com.netease.yofun.network.request;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.yofun.core.SessionManager;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.utils.JsonUtils;
import com.netease.yofun.utils.SignUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基本信息：<code>mUrl</code>，<code>mMethod</code>，<code>mContent</code>，<code>mHeader</code>
 */
public class Request<T extends Response> {
    public static final String GET = "GET";
    public static final String POST = "POST";
    private static final String TAG = "HttpRequest";
    /**
     * 5 × 1 × 1000 = 5000 ms; the read timeout below uses the same value.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 5 * 1 * 1000;
    private final String mUrl;
    private final String mMethod;
    private Class<T> mResponseClass;
    protected boolean mSign;
    /**
     * Volatile because cancel() is normally called from a different thread than the pool thread
     * running run().
     */
    private volatile boolean mStop = false;
    private final long mCreateTimeMs = System.currentTimeMillis();
    /**
     * A per-request copy of the shared default headers. The signature header added in run() goes
     * only into this copy.
     */
    protected final Map<String, String> mHeader = new HashMap<>(NetworkExecutor.getInstance().getHeaders());
    protected Map<String, Object> mContent = null;
    protected Success<T> mSuccess;
    protected Fail mFail;

    public Request(String url, String method) {
        this.mSign = false;
        this.mUrl = url;
        this.mMethod = method;
        // For an anonymous subclass such as new Request<LoginResp>(...){} the generic superclass
        // is Request<LoginResp>, so the argument is LoginResp. A plain new Request<>(...) has
        // Object as its superclass, which is not parameterized, so parsing falls back to Response.
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            mResponseClass = (Class<T>) ((ParameterizedType) superType).getActualTypeArguments()[0];
        } else {
            mResponseClass = (Class<T>) (Class) Response.class;
        }
    }

    /**
     * Logs the failure and posts to the main thread. If no fail callback is set, it shows a toast
     * instead, for example msg "timeout" with code 9003 displays "timeout[错误#9003]".
     */
    private void fail(int code, String msg) {
        Lgs.v(TAG, mUrl, "fail", code, msg);
        NetworkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mFail != null) {
                    mFail.onFail(code, msg);
                } else {
                    Toast.makeText(Api.getInstance().getApplication(), String.format(Locale.getDefault(), "%s[错误#%s]", msg, code), Toast.LENGTH_SHORT).show();
                }
                Lgs.e(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl, code, msg);
            }
        });
    }

    /**
     * Posts the parsed response to the main thread. Without a success callback, the response is
     * dropped and only the elapsed time is logged.
     */
    private void success(T resp) {
        NetworkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mSuccess != null) {
                    mSuccess.onSuccess(resp);
                }
                Lgs.v(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl);
            }
        });
    }

    /**
     * Does not interrupt a connection already in progress; run() only sees the flag at its two
     * checks.
     */
    public void cancel() {
        this.mStop = true;
    }

    public void run() {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // Cancelled before starting: reports 9002 without opening a connection, and the
            // finally block has nothing to close.
            if (mStop) {
                fail(9002, "");
                return;
            }

            String url = this.mUrl;
            // 如果是GET请求, 拼接URI
            if (GET.equals(mMethod) && mContent != null && !mContent.isEmpty()) {
                final Uri.Builder uriBuilder = Uri.parse(this.mUrl).buildUpon();
                for (String key : mContent.keySet()) {
                    uriBuilder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                }
                url = uriBuilder.build().toString();
            }
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod(mMethod);
            urlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            // The JSON body is built for every method, including GET, because the signature below
            // is computed over it.
            JSONObject jsonObject = new JSONObject();
            if (mContent != null) {
                for (String key : mContent.keySet()) {
                    Object value = mContent.get(key);
                    Object jsonValue;
                    // Numbers, char sequences and JSON values pass through, maps become JSONObject
                    // and lists become JSONArray. Any other value, including a Boolean or null,
                    // throws an IllegalArgumentException, which the generic catch turns into
                    // fail(9003, "illegal request content").
                    if (value instanceof Number || value instanceof CharSequence || value instanceof JSONObject || value instanceof JSONArray) {
                        jsonValue = value;
                    } else if (value instanceof Map) {
                        jsonValue = new JSONObject((Map) value);
                    } else if (value instanceof List) {
                        jsonValue = new JSONArray((List) value);
                    } else {
                        throw new IllegalArgumentException("illegal request content");
                    }
                    jsonObject.put(key, jsonValue);
                }
            }
            // With no content the signed string is empty; an empty content map still gives "{}".
            String jsonStr = mContent == null ? "" : jsonObject.toString();
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Must come before the header loop so that the signature is sent with the other
            // headers.
            if (mSign) {
                mHeader.put("X-Param-sign", SignUtils.sign(NetworkExecutor.getInstance().getSignKey(), jsonStr));
            }
            for (String key : mHeader.keySet()) {
                urlConnection.setRequestProperty(key, mHeader.get(key));
            }
            // A body is written only for POST with a non-empty string, and setDoOutput has to be
            // set before getOutputStream is called.
            if (POST.equals(mMethod) && !TextUtils.isEmpty(jsonStr)) {
                urlConnection.setDoOutput(true);
                final OutputStream out = urlConnection.getOutputStream();
                out.write(jsonStr.getBytes("UTF-8"));
                out.flush();
                out.close();
            }
            Lgs.v(TAG, "__req->" + mUrl, mHeader, jsonStr);
            // Sends the request if it has not been sent yet, and blocks until the status line
            // arrives.
            int httpCode = urlConnection.getResponseCode();
            // Any status below 200 or at 400 and above is read from the error stream, and that
            // body is parsed as JSON. A non-JSON body throws JSONException, which ends as
            // fail(9003, "").
            if (httpCode < HttpURLConnection.HTTP_OK || httpCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl, httpCode, response);
                final JSONObject responseObj = new JSONObject(response.toString());
                // A missing "code" defaults to 400, which reaches the default branch and gives
                // 9003.
                int serverCode = responseObj.optInt("code", 400);
                String serverMsg = responseObj.optString("msg", urlConnection.getResponseMessage());
                int failCode = 9000;
                // 1008 invalidates the session and reports 9000. 5001 and 5006 report 9000. 4002
                // to 4004 report 9006. Every other code reports 9003. The server's msg, or the
                // HTTP reason phrase if msg is absent, is passed along in each case.
                switch (serverCode) {
                    case 1008:
                        SessionManager.invalidate();
                        break;
                    case 5001:
                    case 5006:
                        break;
                    case 4002:
                    case 4003:
                    case 4004:
                        failCode = 9006;
                        break;
                    default:
                        failCode = 9003;
                            break;
                }
                fail(failCode, serverMsg);
            } else {
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                final String content = response.toString();
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + this.mUrl, httpCode, content);
                // A cancel that arrives while the body is being read still wins over a valid
                // response.
                if (mStop) {
                    fail(9002, "");
                } else {
                    // A null result from JsonUtils.fromJson is treated as an invalid body and
                    // reported as 9000 with an empty message.
                    final T resp = JsonUtils.fromJson(content, mResponseClass);
                    if (resp != null) {
                        success(resp);
                    } else {
                        Lgs.e(TAG, mUrl, "INVALID RESPONSE");
                        fail(9000, "");
                    }
                }
            }
        } catch (JSONException e) {
            Lgs.e(TAG, e);
            fail(9003, "");
        } catch (Exception e) {
            Lgs.e(TAG, e);
            fail(9003, e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns this so that calls can be chained. The callbacks are read only when the result is
     * posted, so they should be set before send().
     */
    public Request send() {
        NetworkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }

    public T test() {
        return null;
    }
}
