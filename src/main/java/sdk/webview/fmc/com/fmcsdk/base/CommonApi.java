/*
 * Retrofit service with two calls. Each takes its full address per call through @Url, sends an
 * X-Requested-With header and returns an RxJava Observable. Feedback is a POST carrying the token
 * as a header and the text as a URL query parameter rather than a body.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;

public interface CommonApi {
    /**
     * 获取隐私协议
     * @param api
     * @return
     */
    @Headers("X-Requested-With: XMLHttpRequest")
    @GET
    Observable<AgreementBean> getAgreement(@Url String api);

    /**
     * 提交意见反馈
     * @param api
     * @param accessToken
     * @param content 反馈内容
     * @return
     */
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST
    Observable<BaseData> submitFeedBack(@Url String api, @Header("accessToken") String accessToken, @Query("content") String content);
}
