/*
 * Rx subscriber whose onNext, onError and onCompleted are forwarded unchanged to a ResponseHandler
 * built in the constructor with this object as its CustomHandler, and optionally with a BaseView.
 * The handler calls back through success, error, operationError and requestAgain. error and
 * operationError return false unless a subclass overrides them, and requestAgain only forwards to
 * the abstract onRequestAgain.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Subscriber;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 请求结果订阅者：结果和异常统一交给 ResponseHandler 处理
 */
public abstract class ResponseSubscriber<T> extends Subscriber<T> implements ResponseHandler.CustomHandler<T> {

    private ResponseHandler<T> handler;

    public ResponseSubscriber() {
        handler = new ResponseHandler<T>(this);
    }

    public ResponseSubscriber(BaseView view) {
        handler = new ResponseHandler<T>(this, view);
    }

    @Override
    public void onCompleted() {
        handler.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        handler.onError(e);
    }

    @Override
    public void onNext(T t) {
        handler.onNext(t);
    }

    @Override
    public boolean error(Throwable t) {
        return false;
    }

    @Override
    public boolean operationError(T t, String errorCode, String message) {
        return false;
    }

    @Override
    public void requestAgain() {
        onRequestAgain();
    }

    @Override
    public abstract void success(T t);

    /**
     * 再次发起请求
     */
    public abstract void onRequestAgain();
}
