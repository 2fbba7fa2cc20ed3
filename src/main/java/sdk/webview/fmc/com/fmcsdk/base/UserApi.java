package sdk.webview.fmc.com.fmcsdk.base;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.bean.Auth;
import sdk.webview.fmc.com.fmcsdk.bean.IconBean;
import sdk.webview.fmc.com.fmcsdk.bean.LoginInfo;
import sdk.webview.fmc.com.fmcsdk.bean.MyTaskNum;
import sdk.webview.fmc.com.fmcsdk.bean.NewVervion;
import sdk.webview.fmc.com.fmcsdk.bean.ResultBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideoBean;
import sdk.webview.fmc.com.fmcsdk.bean.User;

public interface UserApi {
	/**
	 * 用户登录，登录参数放在请求体中
	 * @param api
	 * @param header
	 * @param fieldMap
	 * @return
	 */
	@FormUrlEncoded
	@POST
	Observable<LoginInfo> userLogin(@Url String api, @Header("X-Requested-With")String header, @FieldMap Map<String,String> fieldMap);

	/**
	 * 测试用GET请求
	 * @param api
	 * @return
	 */
	@GET
	Observable<ResponseBody> testhttps2(@Url String api);


	/**
	 * 获取授权信息
	 * @param api
	 * @param accessToken
	 * @param clientType 客户端类型
	 * @return
	 */
	@GET
	Observable<Auth> getAuthInfo(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken, @Query("clientType")String clientType);
	/**
	 * 下载apk
	 * @param api
	 * @return
	 */
	@Streaming
	@GET
	Observable<ResponseBody> downApk(@Url String api);

	/**
	 * 下载个文件
	 * @param api
	 * @return
	 */
	@Streaming
	@GET
	Observable<ResponseBody> downFile(@Url String api);


	/**
	 * 下载图片
	 * @param api
	 * @return
	 */

	@Streaming
	@GET
	Observable<ResponseBody> downImage(@Url String api);

	/**
	 * 获取用户信息
	 * @param api
	 * @param accessToken
	 * @return
	 */
	@GET
	Observable<User> getUserInfo(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken);

	/**
	 * 用户注销
	 * @param url
	 * @param accessToken
	 * @return
	 */
	@GET
	Observable<BaseData> logout(@Url String url, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken);

	/**
	 * 测试请求，携带base64格式图片
	 * @param url
	 * @param accessToken
	 * @param id
	 * @return
	 */
	@GET
	Observable<ResponseBody> testhttps(@Url String url, @Header("access_token") String accessToken, @Query("app_key") String appKey,
										  @Query("app_secret") String appSecret, @Query("id") String id, @Query("path") String path, @Query("base64Image") String base64Image);

	/**
	 * 发送gps记录
	 * @param url
	 * @param jsonBody
	 * @return
	 */
	@POST
	Observable<BaseData> sendRecordGps(@Url String url,@Header("X-Requested-With")String header, @Query("accessToken") String accessToken,@Body RequestBody jsonBody);
	/**
	 * 发送心跳到服务器
	 */
	@GET
	Observable<BaseData> sendHeartBeat(@Url String url, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken);

	/**
	 * 修改密码
	 * @param api
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	@FormUrlEncoded
	@POST
	Observable<BaseData> modifyPassword(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken")String accessToken,
									  @Field("oldPassword") String oldPassword, @Field("newPassword")String newPassword);

	/**
	 * 修改用户信息
	 * @param api
	 * @param modifyKey
	 * @param modifyValue
	 * @return
	 */
	@POST
	Observable<BaseData> modifyUserInfo(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken,
											 @Query("modifyKey")String modifyKey,@Query("modifyValue")String modifyValue);

	/**
	 * 获取系统参数设置
	 * @param api
	 * @param accessToken
	 * @return
	 */
	@GET
	Observable<SystemSetting> getSystemSettingInfo(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken);

	/**
	 * 每天首次登录应用统计
	 * @param api
	 * @param loginId
	 * @param authType
	 * @param token
	 * @param clientType
	 * @param imei
	 * @param brand
	 * @param os
	 * @param osVersion
	 * @param version
	 * @param result
	 * @param exception
	 * @return
	 */
	@POST
	Observable<BaseData> dailyLoginTime(@Url String api, @Header("accessToken")String accessToken, @Header("X-Requested-With")String header,
												@Query("loginId")String loginId, @Query("authType")String authType, @Query("token")String token,
												@Query("clientType")String clientType, @Query("imei")String imei, @Query("brand")String brand,
												@Query("os")String os, @Query("osVersion")String osVersion, @Query("version")String version,
												@Query("result")String result, @Query("exception")String exception);

	/**
	 * 用户登录，登录参数以multipart形式提交
	 * @param api
	 * @param header
	 * @param authType
	 * @param map
	 * @return
	 */
	@Multipart
	@POST
	Observable<LoginInfo> userLogin2(@Url String api, @Header("X-Requested-With")String header, @Query("authType")String authType,
										   @PartMap Map<String, RequestBody> map);


	/**
	 * 获取图标url
	 * @param api
	 * @return
	 */
	@GET
	Observable<IconBean> getIconUrl(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken);


	/**
	 * 获取密码强度
	 * @param api
	 * @return
	 */
	@GET
	Observable<IconBean> getPwdLevel(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken") String accessToken);

	/**
	 * 用户登录
	 * @param api
	 * @param header
	 * @param authType
	 * @param token
	 * @return
	 */
	@POST
	Observable<LoginInfo> userLogin3(@Url String api, @Header("X-Requested-With")String header, @Query("authType")String authType,@Header("token") String token);

	/**
	 * 上传图片到服务器
	 * @param api
	 * @param header
	 * @param accessToken
	 * @return
	 */
	@FormUrlEncoded
	@POST
	Observable<BaseData> uploadImgForServer(@Url String api, @Header("X-Requested-With")String header, @Query("accessToken")String accessToken,@Field("accessToken")String accessToken2,
											@Query("ownerId")String ownerId,@Query("ownerObject")String ownerObject,@Query("ownerType")String ownerType,@Query("ids")String ids);

	/**
	 * 上传图片到客户端
	 * @param api
	 * @param header
	 * @param accessToken
	 * @return
	 */
	@Multipart
	@POST
	Observable<UploadImage> uploadImgForClient(@Url String api, @Header("X-Requested-With")String header, @Query("accessToken")String accessToken,@Part("files\"; filename=\"image.png\"") RequestBody requestBody);

	/**
	 * 上传视频
	 * @param api
	 * @param header
	 * @param accessToken
	 * @return
	 */
	@Multipart
	@POST
	Observable<UploadVideoBean> uploadVideo(@Url String api, @Header("X-Requested-With")String header, @Query("accessToken")String accessToken,@Part("file\"; filename=\"video.mp4\"") RequestBody requestBody);

	/**
	 * 上传日志
	 * @param api
	 * @param header
	 * @param accessToken
	 * @return
	 */
	@Multipart
	@POST
	Observable<BaseData> uploadLog(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken")String accessToken,@Part("files\"; filename=\"test.log\"") RequestBody requestBody);

	/**
	 * 获取我的任务数量
	 * @param api 地址
	 */
	@GET
	Observable<MyTaskNum> getMyTaskNum(@Url String api, @Header("accessToken")String accessToken);

	/**
	 * 推送消息接收状态
	 * @param api
	 * @param header
	 * @param accessToken
	 * @param receiptNo
	 * @param msgId
	 * @return
	 */
	@POST
	Observable<BaseData> sendMessageReceipt(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken")String accessToken,@Query("receiptNo")String receiptNo, @Query("id")Long msgId);

	@POST
	Observable<BaseData> sendMessageRead(@Url String api, @Header("X-Requested-With")String header, @Header("accessToken")String accessToken,@Query("receiptNo")String receiptNo, @Query("ids")Long msgId);

	/**
	 * 检查是否有新的APP版本
	 * @param api
	 * @param header
	 * @param accessToken
	 * @param os
	 * @return
	 */
	@GET
	Observable<NewVervion> checkNewVersion(@Url String api, @Header("X-Requested-With") String header, @Header("accessToken") String accessToken, @Query("os")String os);
	/**
	 * 设置用户语言
	 * @param api 地址
	 * */
	@POST
	Observable<BaseData> setLangList(@Url String api,@Header("X-Requested-With") String header,@Query("accessToken") String accessToken,@Query("userId") String userId,@Query("lang") String lang);

	/**
	 * 获取CRC大小
	 * @param api 地址
	 */
	@POST
	Observable<ResultBean> getCrcSize(@Url String api, @Query("version") String version);

}
