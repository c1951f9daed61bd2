/*
 * A base class for HTTP calls on OkHttp. A subclass supplies the URL through protocalUrl and turns
 * a JSON reply into its bean through processJson. loadDataFromNetWork makes a blocking POST and
 * reads the reply's "code" field: it parses the reply, returns null, or opens ForceExitActivity
 * through relogin. executeAsyncNetwork hands an OkHttp Callback to OkHttp's own threads.
 * executeAsyncNetworkToJson runs the call on the shared thread pool and posts the outcome to the
 * main-thread handler. All three paths build the request in createRequest.
 */
package com.dorroro.base;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorroro.activities.ForceExitActivity;
import com.dorroro.utils.GetInstrumentInfo;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ThreadPoolUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseProtocal<BeanType> {

    private OkHttpClient mOkHttpClient;
    /**
     * Default timeout in milliseconds; the constructor applies the same value to connect, write
     * and read.
     */
    private static final int CONN_TIME_OUT = 15000;
    /**
     * Only relogin sets this, and nothing clears it, so each instance opens the force-exit screen
     * at most once.
     */
    private boolean isReboot;
    private Context mContext;
    private Handler mMainThreadHandler;
    protected Gson mGson = new Gson();

    public static final String POST = "post";
    public static final String GET = "get";

    private static final String TAG = "BaseProtocal";

    public static final int EXPIRED_TIME = 18000;

    public static final int cacheSize = 20971520;

    // (1)定义网络请求抽象方法
    public abstract String protocalUrl();

    // (2)定义网络请求回调监听
    public interface NetworkCallback {
        void onSuccess(String response);

        void onFails(IOException e);
    }

    public BaseProtocal(Context context) {
        this(context, CONN_TIME_OUT);
    }

    public BaseProtocal(Context context, long conn_timeout) {
        mContext = context;
        mMainThreadHandler = MyApplication.getMainHandler();
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(conn_timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(conn_timeout, TimeUnit.MILLISECONDS)
                .readTimeout(conn_timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    // (3)定义从网络加载数据的方法
    public BeanType loadDataFromNetWork() throws Exception {
        // Passes null, so createRequest sends an empty form POST with no User-Agent field.
        return loadDataFromNetWork(null);
    }

    /**
     * The map is sent as POST form fields. Code "0" gives processJson(json). Code "1" or any
     * unlisted code returns null. "-1" or "2" calls relogin with the "msg" field and returns null.
     * A reply without "code" makes getString throw a JSONException to the caller.
     */
    public BeanType loadDataFromNetWork(Map<String, String> params) throws Exception {
        BeanType result = null;
        String json = executeSyncNetwork(params, POST);
        // 判断状态码
        JSONObject jsonObject = new JSONObject(json);
        String code = jsonObject.getString("code");
        if (code.equals("0")) { // 正常情况下返回的Json串
            result = processJson(json);
        } else if (code.equals("1")) { // 服务端没有返回数据的情况

        } else if (code.equals("-1") || code.equals("2")) { // 数据异常,强制重新登录
            String msg = jsonObject.getString("msg");
            relogin(msg);
        }
        return result;
    }

    /**
     * synchronized so two threads that get a forced-logout code at the same moment cannot both
     * pass the flag check and start the activity twice.
     */
    public synchronized void relogin(String msg) {
        if (!isReboot) {
            isReboot = true;
            Intent notifyIntent = new Intent(mContext, ForceExitActivity.class);
            notifyIntent.putExtra("title", "提示");
            notifyIntent.putExtra("content", msg);
            mContext.startActivity(notifyIntent);
        }
    }

    // (4)定义解析Json的抽象方法
    public abstract BeanType processJson(String json);

    // -----------------------同步请求
    public String executeSyncNetwork(Map<String, String> headers, String method) throws Exception {
        // Blocking call, so it must run off the main thread. A non-2xx status throws
        // NetworkErrorException; on success the whole body is read into a string.
        Request.Builder builder = new Request.Builder();
        Request request = createRequest(headers, builder, method);
        Response response;
        response = mOkHttpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            String json = response.body().string();
            LogUtils.d(TAG, "返回的字符串是" + json);
            return json;
        } else {
            throw new NetworkErrorException("网络请求失败!");
        }
    }

    // ------------------------异步请求
    public void executeAsyncNetwork(Map<String, String> headers, String method, Callback respCallback) {

        // OkHttp runs respCallback on its own worker thread, not the main thread, so callers must
        // switch threads before touching views.
        Request.Builder builder = new Request.Builder();
        Request request = createRequest(headers, builder, method);
        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(respCallback);
    }

    /**
     * The callback always runs on the main thread through the handler. A non-2xx status is
     * reported as an IOException with message "exception", and a network IOException is passed
     * through as is.
     */
    public void executeAsyncNetworkToJson(final Map<String, String> headers, final String method, final NetworkCallback callback) {
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                Request request = createRequest(headers, builder, method);
                try {
                    Response response = mOkHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        final String json = response.body().string();
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(json);
                            }
                        });

                    } else {
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFails(new IOException("exception"));
                            }
                        });
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFails(e);
                        }
                    });
                }

            }
        });
    }

    /**
     * The map means different things by method. For GET its entries become HTTP headers; for POST
     * they become form fields, preceded by a User-Agent field. Entries with a null key or value
     * are skipped. Example: POST with {id=5} sends User-Agent=<device info>&id=5, while an empty
     * map sends an empty body. Any method other than GET or POST returns null.
     */
    private Request createRequest(Map<String, String> headers, Request.Builder builder, String method) {
        Request request;
        // A null builder or an empty method string is rejected with NullPointerException before
        // any request is built.
        if (builder == null) {
            throw new NullPointerException("Request.Builder isn't null....");
        }
        if (TextUtils.isEmpty(method)) {
            throw new NullPointerException("request method isn't null...");
        }
        if (GET.equals(method)) {
            if (headers == null || headers.size() == 0) {
                request = builder.url(protocalUrl()).build();
            } else {
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    String key = next.getKey();
                    String value = next.getValue();
                    if (key != null && value != null) {
                        builder.addHeader(next.getKey(), next.getValue());
                    }
                }
                request = builder.get().url(protocalUrl()).build();
            }

        } else if (POST.equals(method)) {
            FormBody.Builder formBuilder = new FormBody.Builder();

            if (headers == null || headers.size() == 0) {
                FormBody formBody = formBuilder.build();
                request = builder.post(formBody).url(protocalUrl()).build();
            } else {
                formBuilder.add("User-Agent", GetInstrumentInfo.getInstrumentInfo());
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    String key = next.getKey();
                    String value = next.getValue();
                    if (key != null && value != null) {
                        formBuilder.add(next.getKey(), next.getValue());
                    }
                }
                request = builder.post(formBuilder.build()).url(protocalUrl()).build();
            }
        } else {
            request = null;
        }

        return request;
    }


}
