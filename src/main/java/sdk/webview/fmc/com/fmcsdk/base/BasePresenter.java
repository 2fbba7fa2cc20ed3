/*
 * Base for presenters: attachView stores the view and logger that later calls rely on, and
 * detachView clears the view. getSharedPrefs, getDefaultAddress and bindToLifeCycle need an
 * attached view unless prefs were set explicitly. The four onView hooks are empty for subclasses
 * to override.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.FMCLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * MVP 中所有 presenter 的基类，V 为对应的 view
 */
public abstract class BasePresenter<V extends BaseView> {
    protected V view;
    protected FMCLog logger;
    private SharedPreferences sharedPrefs;

    /**
     * BaseActivity 传入自身，它同时实现了 V
     */
    @SuppressWarnings("unchecked")
    public void attachView(BaseView view, FMCLog logger) {
        this.view = (V) view;
        this.logger = logger;
    }

    public void detachView() {
        view = null;
    }

    public void setSharedPrefs(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    public SharedPreferences getSharedPrefs() {
        // Explicitly set prefs win. Otherwise the default prefs are built from the view's context
        // and kept, and the result is null when neither exists.
        if (sharedPrefs == null && view != null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getViewContext());
        }
        return sharedPrefs;
    }

    public void onViewStart() {
    }

    public void onViewResume() {
    }

    public void onViewPause() {
    }

    public void onViewStop() {
    }

    /**
     * 获取 Retrofit 接口服务
     */
    public <S> S getApi(Class<S> cls) {
        return ApiFactory.getFactory().create(cls);
    }

    /**
     * 服务器地址
     */
    public String getDefaultAddress() {
        // Returns an empty string when no address is stored.
        return getSharedPrefs().getString(Constant.BASE_ADDRESS_URL, "");
    }

    public <T> Observable.Transformer<T, T> bindToLifeCycle() {
        return view.bind();
    }
}
