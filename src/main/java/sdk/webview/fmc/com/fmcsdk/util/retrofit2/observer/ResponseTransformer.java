/*
 * subscribeOn and observeOn are applied first, and the lifecycle transformer is composed onto that
 * result. When the constructor gets null, the stream is only moved between threads and is never
 * bound to a view.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 请求在 io 线程执行，结果回到主线程，并绑定 view 的生命周期
 */
public class ResponseTransformer<T> implements Observable.Transformer<T, T> {

    private Observable.Transformer<T, T> lifecycle;

    public ResponseTransformer(Observable.Transformer<T, T> lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        Observable<T> result = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (lifecycle != null) {
            result = result.compose(lifecycle);
        }
        return result;
    }
}
