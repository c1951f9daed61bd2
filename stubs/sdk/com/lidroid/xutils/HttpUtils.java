// Stand-in for xUtils' HttpUtils: hands requests and downloads on to OkHttp, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        // params must not be null here, while xUtils accepts null params.
        Request request = new Request.Builder().url(url).method(method.name(), params.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The status code reaches the callback only inside the message text.
                        throw new IOException("HTTP " + response.code());
                    }
                    succeed(callBack, response.body().string());
                } catch (IOException e) {
                    fail(callBack, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Downloads url into target; with autoResume a partial target is continued from its length. The callers pass autoRename false: the target name is kept. */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final File file = new File(target);
        final long have = autoResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (have > 0) {
            builder.header("Range", "bytes=" + have + "-");
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    boolean append = response.code() == 206;
                    long current = append ? have : 0;
                    long length = response.body().contentLength();
                    final long total = length < 0 ? -1 : current + length;
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    byte[] buf = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            final long done = current;
                            // Progress is posted after every read of up to 8192 bytes, while
                            // xUtils spaces its onLoading calls by the callback's rate.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, done, false);
                                }
                            });
                        }
                    }
                    succeed(callBack, file);
                } catch (IOException e) {
                    fail(callBack, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void succeed(final RequestCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<>(result));
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
            }
        });
    }
}
