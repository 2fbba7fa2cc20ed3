/*
 * Makes the server calls behind the personal information screen: profile field changes, password
 * changes, avatar upload, batch upload of locally stored images, logout and fetching the avatar
 * URL. Each request carries the current token from UserHelper and is bound to the presenter
 * lifecycle. Both upload flows take two steps. First the file is posted to
 * /file/upload/uploadArray; then a second request commits the id of the first returned record to
 * storage, and only that second request reports success to the view. Retry handlers repeat the
 * same call with the same arguments.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.IconBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.interfaces.PresionInfoView;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ResponseTransformer;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseSubscriber;

/**
 * 个人信息
 */

public class PresionInfoPresenter extends BasePresenter<PresionInfoView> {

    public PresionInfoPresenter() {
    }

    /**
     * 修改个人用户信息
     *
     * @param type 修改个人信息类型
     * @param data 修改个人信息数据内容
     */
    public void modifyUserInfo(final String type, final String data) {
        view.showLoading();
        getApi(UserApi.class).modifyUserInfo(getDefaultAddress() + "/uc/mobile/modifyUserInfo", "XMLHttpRequest", UserHelper.getToken(), type, data)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {
                        view.ToastMessage(R.string.change_success);
                        // Passes the submitted type and data back to the view unchanged once the
                        // server accepts them.
                        view.modifyUserInfoSuccess(type, data);
                    }

                    @Override
                    public void onRequestAgain() {
                        PresionInfoPresenter.this.modifyUserInfo(type, data);
                    }
                });

    }

    /**
     * 修改密码
     *
     * @param initialPassword 初始密码
     * @param newPassword     新密码
     * @param againPassword   重复密码
     */
    public void modifyPassword(final String initialPassword, final String newPassword, final String againPassword) {
        view.showLoading();
        // Only the initial and new passwords are sent; againPassword is carried solely so that a
        // retry can call modifyPassword with the same three values.
        getApi(UserApi.class).modifyPassword(getDefaultAddress() + "/uc/mobile/modifyPassword", "XMLHttpRequest",
                UserHelper.getToken(), initialPassword, newPassword)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {
                        // Success only shows a toast; the view gets no other callback.
                        view.ToastMessage(R.string.change_success);
                    }

                    @Override
                    public void onRequestAgain() {
                        PresionInfoPresenter.this.modifyPassword(initialPassword, newPassword, againPassword);
                    }
                });
    }

    /**
     * 用户头像上传客户端
     */
    public void uploadImgForClient() {
        XLog.i("uploadImgForClient");
        // The avatar is read from the fixed file tempsrcavatar.jpg in the image directory, so it
        // must be written there before this call.
        File file = new File(ImageUtils.getImagePath("tempsrcavatar.jpg", view.getViewContext()));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        getApi(UserApi.class).uploadImgForClient(getDefaultAddress() + "/file/upload/uploadArray", "XMLHttpRequest",
                UserHelper.getToken(), requestFile)
                .compose(new ResponseTransformer<UploadImage>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UploadImage>(view) {
                    @Override
                    public void success(UploadImage baseData) {
                        XLog.i("uploadImgForClientsuccess");
                        // The upload result goes to uploadFilesServiceToIcon; success reaches the
                        // view only after that second request finishes.
                        PresionInfoPresenter.this.uploadFilesServiceToIcon(baseData);
                    }

                    @Override
                    public void onRequestAgain() {
                        PresionInfoPresenter.this.uploadImgForClient();
                    }

                    // A failure calls uploadImgForClientOnError after the base handling, and the
                    // second step does the same.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadImgForClientOnError();
                    }

                });
    }

    /**
     * 用户头像上传服务器
     */
    private void uploadFilesServiceToIcon(final UploadImage baseData) {
        // Sends the token twice, the current user id, the fixed values PA_STAFF and ROLE_APP_ICON,
        // and the id of the first uploaded record to replaceToStore; the upload result needs at
        // least one record.
        getApi(UserApi.class).uploadImgForServer(getDefaultAddress() + "/file/upload/replaceToStore", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getToken(),
                UserHelper.getUserId(), "PA_STAFF", "ROLE_APP_ICON", baseData.getRecord().get(0).getId())
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {
                        view.uploadImgForClientSuccess();
                    }

                    @Override
                    public void onRequestAgain() {
                        // A retry reuses the earlier upload result, so the file is not sent again.
                        PresionInfoPresenter.this.uploadFilesServiceToIcon(baseData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadImgForClientOnError();
                    }
                });
    }

    /**
     * 批量图片上传客户端
     */
    public void uploadDBImg(final Record record, final int position) {
        // The local file comes from the record's imageUrl through getH5ImagePath; position plays
        // no part in the requests and is only carried through to the success callback.
        File file = new File(ImageUtils.getH5ImagePath(record.getString("imageUrl"), view.getViewContext()));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        getApi(UserApi.class).uploadImgForClient(getDefaultAddress() + "/file/upload/uploadArray", "XMLHttpRequest",
                UserHelper.getToken(), requestFile)
                .compose(new ResponseTransformer<UploadImage>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<UploadImage>() {
                    @Override
                    public void success(UploadImage baseData) {
                        // The id of the first uploaded record goes to the commit step, together
                        // with the same record and position.
                        PresionInfoPresenter.this.uploadFilesService(record, baseData.getRecord().get(0).getId(), position);
                    }

                    @Override
                    public void onRequestAgain() {
                        PresionInfoPresenter.this.uploadDBImg(record, position);
                    }

                    // After the base handling, a response status of 500 also calls
                    // uploadDBImgOnError, the same callback used for transport errors.
                    @Override
                    public void onNext(UploadImage uploadImage) {
                        super.onNext(uploadImage);
                        if (uploadImage.getStatus().equals("500")) {
                            view.uploadDBImgOnError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadDBImgOnError();
                    }

                });
    }

    /**
     * 批量图片上传服务器
     */
    private void uploadFilesService(final Record record, String id, final int position) {
        // Unlike the avatar flow, the owner id, object and type come from the stored record, and
        // the request goes to commitToStore.
        getApi(UserApi.class).uploadImgForServer(getDefaultAddress() + "/file/upload/commitToStore", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getToken(),
                record.getString("ownerId"), record.getString("ownerObject"), record.getString("ownerType"), id)
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {
                        // Reports the record and position that this item started with, so the
                        // caller can match the result to its batch entry.
                        view.uploadDBImgsuccess(record, position);
                    }

                    @Override
                    public void onRequestAgain() {
                        // A retry reuses the uploaded file id and does not upload the image again.
                        PresionInfoPresenter.this.uploadFilesService(record, id, position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.uploadDBImgOnError();
                    }
                });
    }

    /**
     * 注销
     */
    public void logout() {
        view.showLoading();
        getApi(UserApi.class).logout(getDefaultAddress() + "/logout", "XMLHttpRequest", UserHelper.getToken())
                .compose(new ResponseTransformer<BaseData>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<BaseData>(view) {
                    @Override
                    public void success(BaseData baseData) {
                        // Success only shows the logout_ok toast; this method clears no local user
                        // data.
                        view.ToastMessage(view.getViewContext().getString(R.string.logout_ok));
                    }

                    @Override
                    public void onRequestAgain() {
                        // Retrying calls logout again, which shows loading once more before the
                        // request.
                        logout();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 获取头像地址
     */
    public void getIconUrl() {
        // The user id goes into the query string and the token into the request; this call shows
        // no loading state.
        getApi(UserApi.class).getIconUrl(getDefaultAddress() + "/uc/user/profilePhoto?id=" + UserHelper.getUserId(), "XMLHttpRequest", UserHelper.getToken())
                .compose(new ResponseTransformer<IconBean>(bindToLifeCycle()))
                .subscribe(new ResponseSubscriber<IconBean>(view) {
                    @Override
                    public void success(IconBean baseData) {
                        // The record string is handed to the view as the avatar address.
                        view.getIconUrlSuccess(baseData.getRecord());
                    }

                    @Override
                    public void onRequestAgain() {
                        PresionInfoPresenter.this.getIconUrl();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors reach getIconUrlError after the base handling.
                        view.getIconUrlError();
                    }
                });
    }

}
