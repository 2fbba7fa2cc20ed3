/*
 * Subclasses implement receive. onNext wraps it in a try, so Rx never sees the exception and never
 * routes it to onError, after which no more events would arrive. onCompleted does nothing, and
 * onError only logs.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Subscriber;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * RxBus 订阅者：receive 中的异常只记录，订阅不会因此终止
 */
public abstract class RxBusSubscriber<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
        try {
            receive(t);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i("RxBus receive error: " + e);
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        XLog.i("RxBus error: " + e);
    }

    protected abstract void receive(T t);
}
