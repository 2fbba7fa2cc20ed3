/*
 * Saves and reads the logged-in User through PreferencesHelper, so it works only after
 * PreferencesHelper.init. Each getter reloads and parses the stored JSON. When the user, its
 * record or the field is missing, the getter returns an empty string.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import sdk.webview.fmc.com.fmcsdk.bean.User;

/**
 * 当前登录用户（经PreferencesHelper保存）
 */
public class UserHelper {

    public static void saveUser(User user) {
        PreferencesHelper.saveData(user);
    }

    /**
     * @return 保存的用户，未保存时为null
     */
    public static User getSavedUser() {
        return PreferencesHelper.getData(User.class);
    }

    private static User.Record getRecord() {
        User user = getSavedUser();
        return user == null ? null : user.getRecord();
    }

    /**
     * 以下无保存的用户时返回空字符串
     */
    public static String getToken() {
        User.Record record = getRecord();
        return record == null || record.getAccessToken() == null ? "" : record.getAccessToken();
    }

    public static String getUserId() {
        User.Record record = getRecord();
        return record == null || record.getId() == null ? "" : record.getId();
    }

    public static String getUserName() {
        User.Record record = getRecord();
        return record == null || record.getUserName() == null ? "" : record.getUserName();
    }
}
