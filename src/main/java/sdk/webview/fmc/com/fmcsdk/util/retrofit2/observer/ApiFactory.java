/*
 * Lazily built single factory that turns a Retrofit service interface into an implementation,
 * using the Retrofit instance held by RetrofitFactory.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

/**
 * 创建 Retrofit 接口服务
 */
public class ApiFactory {

    private static ApiFactory factory;

    private ApiFactory() {
    }

    public static synchronized ApiFactory getFactory() {
        if (factory == null) {
            factory = new ApiFactory();
        }
        return factory;
    }

    public <T> T create(Class<T> cls) {
        return RetrofitFactory.getRetrofit().create(cls);
    }
}
