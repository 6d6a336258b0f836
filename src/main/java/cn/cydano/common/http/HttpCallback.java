/*
 * Result hooks for HttpClient: onSuccess for any reply that parses as a JSON object, onError
 * otherwise, and onFinish after either.
 */
package cn.cydano.common.http;

/**
 * 请求回调，都在主线程执行。info 的每一项是一个 JSON 对象文本
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    //网络错误
    public void onError() {
    }

    //成功或失败之后都会执行
    public void onFinish() {
    }
}
