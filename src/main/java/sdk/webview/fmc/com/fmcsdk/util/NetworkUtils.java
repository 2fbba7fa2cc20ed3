/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * whether that connection is Wi-Fi. exceptionToast maps a request exception to a short toast
 * message.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import sdk.webview.fmc.com.fmcsdk.R;

public class NetworkUtils {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the callers read as
        // not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用网络
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否为wifi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A connected network of any other type, such as mobile data, returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 请求异常的提示（与ResponseHandler.handleException相同的文字；连不上服务器时提示网络错误）
     */
    public static void exceptionToast(Context context, Throwable e) {
        // A null context or throwable shows nothing.
        if (context == null || e == null) {
            return;
        }
        int message;
        // HttpException means the server answered with an error status. Timeouts, refused
        // connections and unresolved hosts get their own messages, and anything else gets the
        // generic one.
        if (e instanceof HttpException) {
            message = R.string.network_server_error;
        } else if (e instanceof SocketTimeoutException) {
            message = R.string.network_timeout;
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            message = R.string.network_error;
        } else {
            message = R.string.network_other;
        }
        Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show();
    }
}
