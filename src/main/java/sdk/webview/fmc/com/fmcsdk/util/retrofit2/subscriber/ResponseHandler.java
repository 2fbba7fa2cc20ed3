/*
 * Routes the outcome of a request to a caller-supplied CustomHandler, hiding the BaseView's
 * loading state first and falling back to toasts when the callback declines. onNext converts a
 * BaseData result to JSON and dispatches on its status string: 200 goes to success, 500 and
 * unknown codes go to operationError, and 401 opens the login screen when the standard preference
 * is set. onError passes the throwable to error and, if that returns false, shows a network toast.
 * After completion or a non-401 result, release drops the view and the handler; a 401 keeps them
 * so that requestAgain can still be posted through onRequestAgainProtocol.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.RetrofitFactory;

/**
 * 在返回结果之前处理网络异常以及调用结果异常
 */

public class ResponseHandler<T> {

    public static final String SUCCESS_STATUS = "200";
    /**
     * 401 token过期
     */
    public static final String TOKEN_ERROR_STATUS = "401";
    /**
     * 500 操作异常
     */
    private static final String ERROR_STATUS = "500";
    /**
     * 处理请求结果
     */
    private CustomHandler<T> handler;
    private BaseView view;
    /**
     * Set by a 401 result; while it is true, onNext and onCompleted skip release so the handler
     * survives for a retry.
     */
    private boolean isTokenExpired = false;

    public ResponseHandler(CustomHandler<T> handler) {
        this.handler = handler;
    }

    public ResponseHandler(CustomHandler<T> handler, BaseView v) {
        this.handler = handler;
        view = v;
    }

    /**
     * 请求结束时调用。
     */
    public void onCompleted() {
        if (!isTokenExpired) {
            release();
        }
    }

    /**
     * 通知在主线程再次发起请求
     */
    public void onRequestAgainProtocol() {
        // Posts what=0 to mhandler, so requestAgain runs on the thread whose Looper created this
        // object rather than on the caller's thread.
        mhandler.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this ResponseHandler;
     * only message 0 is acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handler.requestAgain();
                    break;
            }
        }
    };

    /**
     * 错误回调
     */
    public void onError(Throwable e) {
        resetLoadingStatus();
        //用户自己处理异常，如果处理了，则不调用handleException
        e.printStackTrace();
        // A true return means the caller handled the error itself and no toast is shown.
        if (!handler.error(e)) {
            handleException(e);
        }
    }

    /**
     * 成功回调
     */
    public void onNext(T t) {
        resetLoadingStatus();

        if (t instanceof BaseData) {
            isTokenExpired = false;
            // Status and message are read from the JSON form of the object, so the BaseData
            // subclass must expose them as status and message properties.
            JSONObject json = (JSONObject) JSON.toJSON(t);
            String status = json.getString("status");
            // A missing or empty status reaches no callback at all; the result is only released
            // below.
            if (!TextUtils.isEmpty(status)) {
                if (status.equalsIgnoreCase(SUCCESS_STATUS)) {
                    handler.success(t);
                } else if (status.equalsIgnoreCase(ERROR_STATUS)) {
                    String msg = json.getString("message");
                    if (!handler.operationError(t, status, msg)) {
                        handleOperationError(msg);
                    }
                } else if (status.equals(TOKEN_ERROR_STATUS)) {
                    isTokenExpired = true;
                    // SystemSetting responses are exempt from the login redirect.
                    if (!(t instanceof SystemSetting)) {
                        boolean standard = PreferenceManager.getDefaultSharedPreferences
                                (getContext()).getBoolean("standard", false);
                        if (standard) {
                            Utility.startLoginActivity(getContext());
                        }
                    }
                } else {
                    String msg = json.getString("message");
                    if (!handler.operationError(t, status, msg)) {
                        handleOperationError(msg);
                    }
                }
            }
        } else {
            // Non-BaseData results never reach the callback; only this toast appears.
            Toast.makeText(getContext(), "数据异常，请再试一次。", Toast.LENGTH_SHORT).show();
        }


        if (!isTokenExpired) {
            release();
        }
    }

    /**
     * 请求所在页面；没有页面时为初始化网络时传入的context
     */
    private Context getContext() {
        // Falls back to the Context stored by RetrofitFactory.init when no view was given, or
        // after release has cleared it.
        return view != null ? view.getViewContext() : RetrofitFactory.getContext();
    }

    /**
     * 隐藏加载状态
     */
    public void resetLoadingStatus() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public void release() {
        view = null;
        handler = null;
    }

    public void handleException(Throwable e) {
        //网络异常则独立处理，不属于业务异常
        if (view == null) {
            return;
        }
        // ConnectException and UnknownHostException produce no toast; HTTP errors, timeouts and
        // all other throwables each get their own string resource.
        if (!(e instanceof ConnectException)) {
            if (e instanceof HttpException) {
                Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.network_server_error), Toast.LENGTH_SHORT).show();
            } else if (e instanceof UnknownHostException) {

            } else if (e instanceof SocketTimeoutException) {
                Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            } else if (e instanceof ConnectException) {

            } else {
                Toast.makeText(view.getViewContext(), view.getViewContext().getString(R.string.network_other), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void handleOperationError(String message) {
        if (view == null) {
            return;
        } else if (!TextUtils.isEmpty(message)) {
            Toast.makeText(view.getViewContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求回调
     */
    public interface CustomHandler<T> {
        /**
         * 错误回调
         *
         * @param t 错误对象
         * @return true: 自己处理，false: 工具类统一处理异常
         */
        boolean error(Throwable t);

        /**
         * 处理操作的业务错误
         */
        boolean operationError(T t, String errorCode, String message);

        /**
         * 再次请求网络
         */
        void requestAgain();

        /**
         * 成功回调
         */
        void success(T t);
    }
}
