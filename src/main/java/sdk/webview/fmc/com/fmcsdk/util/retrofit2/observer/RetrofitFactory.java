/*
 * Holds one lazily built, process-wide Retrofit instance with an RxJava call adapter and a
 * fastjson converter. init must run first to store the base URL and a Context, and getRetrofit
 * builds the instance on its first call and returns that same instance afterwards. The stored
 * Context is read for the IS_SDK default preference and for manifest meta-data, which together
 * decide whether the OkHttp client gets a custom SSL socket factory.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

import sdk.webview.fmc.com.fmcsdk.util.HttpsManager;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class RetrofitFactory {

    /**
     * Built once and cached; a later init call changes baseUrl and contexts but does not rebuild
     * this instance.
     */
    private static Retrofit retrofit;
    private static String baseUrl;
    private static Context contexts;
    /**
     * 执行网络请求前，先调用此方法
     *
     * @param url baseUrl
     */
    public static void init(String url,Context context) {
        baseUrl = url;
        contexts = context;
    }

    /**
     * init传入的context
     */
    public static Context getContext() {
        return contexts;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // A null or empty base URL at the first build fails fast with IllegalStateException.
            if (baseUrl == null || baseUrl.length() <= 0) {
                throw new IllegalStateException("请在调用getFactory之前先调用setBaseUrl");
            }
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(FastJsonConverterFactory.create());
            //将其提供给build，方便配置(例如设置读取超时时间)
            boolean IS_SDK = PreferenceManager.getDefaultSharedPreferences(contexts)
                    .getBoolean("IS_SDK", false);
            OkHttpClient okHttpClient;
            // When IS_SDK is true, no meta-data is read and the client only gets the 20-second
            // connect timeout.
            if (!IS_SDK) {
                String appName = (String) Utility.getMetaData(contexts, "APP_NAME");
                XLog.i("appName:" + appName);
                String isHttps = (String) Utility.getMetaData(contexts, "IS_HTTPS_TEST");
                XLog.i("isHttps:" + isHttps);
                // The HttpsManager socket factory is used when the APP_NAME meta-data is "baq" or
                // IS_HTTPS_TEST is "fmc_true"; every other case gets a plain client with the same
                // timeout.
                if ("baq".equals(appName) || isHttps.equals("fmc_true")) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .sslSocketFactory(HttpsManager.getSSLContext(contexts).getSocketFactory())//https加密
                            .build();
                } else {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            } else {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .build();
            }
            builder.client(okHttpClient);
            retrofit = builder.build();
        }
        return retrofit;
    }
}
