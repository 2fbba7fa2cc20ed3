/*
 * Contract a view fulfils for its presenter: a context, loading and empty-hint toggles, toasts
 * from a String or an int, and a transformer tying requests to its lifecycle.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;

import rx.Observable;

/**
 * MVP 中所有 view 的公共接口
 */
public interface BaseView {
    Context getViewContext();

    void showLoading();

    void hideLoading();

    void showEmptyHint();

    void hideEmptyHint();

    void ToastMessage(String msg);

    void ToastMessage(int msg);

    /**
     * 绑定 view 的生命周期，view 销毁时取消请求
     */
    <T> Observable.Transformer<T, T> bind();
}
