package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.db.Record;

/**
 * 个人信息页面
 */
public interface PresionInfoView extends BaseView {
    void modifyUserInfoSuccess(String type, String content);

    void uploadImgForClientSuccess();

    void uploadImgForClientOnError();

    void uploadDBImgOnError();

    void uploadDBImgsuccess(Record record, int position);

    void getIconUrlSuccess(String base64Avatar);

    void getIconUrlError();
}
