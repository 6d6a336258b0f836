/*
 * Lazy singleton around one OkHttpClient. Callers chain post(service, tag), any number of params,
 * then execute or upload. Each Request starts with the uid and token from CommonAppConfig, read
 * when post is called, so a request built before login carries the old values. Replies are handed
 * to the main thread through mHandler. A JSON object with code, msg and an info array becomes
 * onSuccess, anything else becomes onError, and onFinish follows either way unless the call was
 * cancelled through cancel(tag).
 */
package cn.cydano.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.cydano.common.CommonAppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求服务器 {serverUrl}/api/{service}，自动带上 uid 和 token，按 tag 取消
 */
public class HttpClient {

    private static HttpClient sInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
        // The 10 s connect and 20 s read timeouts apply to every call, uploads included.
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public Request post(String service, String tag) {
        return new Request(service, tag);
    }

    /**
     * Both queued and running calls are checked, since a call may be in either list; a cancelled
     * call gets no callback at all, not even onFinish.
     */
    public void cancel(String tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public class Request {
        private final String mService;
        private final String mTag;
        private final FormBody.Builder mForm = new FormBody.Builder();

        Request(String service, String tag) {
            mService = service;
            mTag = tag;
            params("uid", CommonAppConfig.getInstance().getUid());
            params("token", CommonAppConfig.getInstance().getToken());
        }

        public Request params(String key, Object value) {
            // Null becomes an empty string and anything else goes through String.valueOf, so 5 is
            // sent as "5".
            mForm.add(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public void execute(HttpCallback callback) {
            send(url().build(), mForm.build(), callback);
        }

        /**
         * 上传文件，文件内容作为请求体，参数放在地址上
         */
        public void upload(File file, HttpCallback callback) {
            // The body is the raw file, so form params, uid and token included, are copied onto
            // the query string instead.
            HttpUrl.Builder url = url().addQueryParameter("name", file.getName());
            FormBody form = mForm.build();
            for (int i = 0; i < form.size(); i++) {
                url.addQueryParameter(form.name(i), form.value(i));
            }
            send(url.build(), RequestBody.create(MediaType.parse("application/octet-stream"), file), callback);
        }

        private HttpUrl.Builder url() {
            // addPathSegments splits on '/', so a service of "a/b" adds two segments. serverUrl
            // must be a full http or https URL, or HttpUrl.get throws on the caller's thread.
            return HttpUrl.get(CommonAppConfig.getInstance().getServerUrl()).newBuilder().addPathSegments("api/" + mService);
        }

        private void send(HttpUrl url, RequestBody body, final HttpCallback callback) {
            okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).tag(mTag).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures of cancelled calls are dropped; other failures are delivered with
                    // null text, which becomes onError.
                    if (!call.isCanceled()) {
                        deliver(call, callback, null);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status yields null text and so also ends in onError; the body is
                    // read on OkHttp's thread before the response is closed.
                    String text = response.isSuccessful() ? response.body().string() : null;
                    response.close();
                    deliver(call, callback, text);
                }
            });
        }

        private void deliver(final Call call, final HttpCallback callback, final String text) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because cancel may happen after the
                    // response arrived but before this runnable runs.
                    if (call.isCanceled()) {
                        return;
                    }
                    JSONObject obj = null;
                    try {
                        obj = text == null ? null : JSONObject.parseObject(text);
                    } catch (Exception e) {
                        // Malformed or non-object text is treated the same as a network error.
                        obj = null;
                    }
                    if (obj == null) {
                        callback.onError();
                    } else {
                        JSONArray array = obj.getJSONArray("info");
                        // A missing info key gives an empty array, so onSuccess always receives a
                        // non-null array; each element is re-serialized as JSON object text.
                        String[] info = new String[array == null ? 0 : array.size()];
                        for (int i = 0; i < info.length; i++) {
                            info[i] = array.getJSONObject(i).toJSONString();
                        }
                        // getIntValue yields 0 when code is absent, and 0 is what
                        // CommonRefreshView and ServerUploadImpl treat as success.
                        callback.onSuccess(obj.getIntValue("code"), obj.getString("msg"), info);
                    }
                    callback.onFinish();
                }
            });
        }
    }
}
