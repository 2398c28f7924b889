package com.telsalia.task.base;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests over HTTP's client. The answers reach the listeners on the main thread; a failure
 * carries an ApiError code or the HTTP status.
 */
public class ApiUtils {

    // The codes of showError.
    static final int NET_ERROR = -1;
    static final int JSON_ERROR = -2;
    static final int DOWN_ERROR = -3;
    static final int OTHER_ERROR = -4;

    private static volatile boolean downLoad = true;

    public interface OnCallBack extends HTTP.OnCallBack {
    }

    public interface onDisposeListener {
        void onBefore(String url);

        void onSuccess(String response);

        void onFailure(int code);
    }

    public interface onDownListener {
        void onBefore(String url);

        void onProgress(int prog);

        void onSuccess(String path);

        void onFailure(int code);
    }

    public static void get(String url, Map<String, String> params, onDisposeListener listener) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            listener.onFailure(OTHER_ERROR);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()), url, listener);
    }

    public static void post(String url, Map<String, String> params, onDisposeListener listener) {
        if (HttpUrl.parse(url) == null) {
            listener.onFailure(OTHER_ERROR);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        send(new Request.Builder().url(url).post(body.build()), url, listener);
    }

    private static void send(Request.Builder request, String url, final onDisposeListener listener) {
        listener.onBefore(url);
        HTTP.client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("tag", "ApiUtils onFailure: " + call.request().url() + " " + e);
                fail(listener, NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(listener, response.code());
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                try {
                    JSON.parse(body);
                } catch (Exception e) {
                    fail(listener, JSON_ERROR);
                    return;
                }
                HTTP.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(body);
                    }
                });
            }
        });
    }

    private static void fail(final onDisposeListener listener, final int code) {
        HTTP.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code);
            }
        });
    }

    public static void onRequest(Request request, OnCallBack callBack) {
        HTTP.onRequest(request, callBack);
    }

    public static void setDownLoad(boolean down) {
        downLoad = down;
    }

    /** Saves url as dir/fileName, telling the percentage on the way; setDownLoad(false) stops it. */
    public static void down(String url, String dir, String fileName, final onDownListener listener) {
        final File file = new File(dir, fileName);
        final File part = new File(dir, fileName + ".part");
        downLoad = true;
        listener.onBefore(url);
        HTTP.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downDone(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long total = response.body().contentLength();
                long done = 0;
                int percent = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(part)) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!downLoad) throw new IOException("cancelled");
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0 && done * 100 / total > percent) {
                            percent = (int) (done * 100 / total);
                            downProgress(listener, percent);
                        }
                    }
                } catch (IOException e) {
                    Log.d("tag", "ApiUtils down: " + e);
                    part.delete();
                    downDone(listener, null);
                    return;
                }
                if (!part.renameTo(file)) {
                    part.delete();
                    downDone(listener, null);
                    return;
                }
                downDone(listener, file.getPath());
            }
        });
    }

    private static void downProgress(final onDownListener listener, final int percent) {
        HTTP.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    private static void downDone(final onDownListener listener, final String path) {
        HTTP.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null) listener.onSuccess(path);
                else listener.onFailure(DOWN_ERROR);
            }
        });
    }
}
