/*
 * Collects the shared-preference keys, request field names, folder segments and fixed numbers used
 * across the SDK as static constants. Code elsewhere reads them by name, for example WIFI_UP as a
 * boolean preference, BASE_ADDRESS_URL as the server address preference and APP_NAME as the
 * preference holding the app folder name. Changing a key's value makes anything already stored
 * under the old value unreachable.
 */
package sdk.webview.fmc.com.fmcsdk.util;

/**
 * 应用本地参数
 */
public class Constant {

    /**
     * Each String key below is a preference or parameter name; only its value matters at runtime,
     * so two constants with the same value would read and write the same entry.
     */
    public static final String ISLOGIN = "fmc_islogin";

    //最后一次手动退出登录标记
    public static final String LOGOUT_CLOSE_GPS = "LOGOUT_CLOSE_GPS";
    public static final String VERSION = "version";
    public static final String VERSIONID = "versionId";
    public static final String APP_NAME = "APP_NAME";
    public static final String SCAN_TO_OPEN_NFC = "scanToOpenNfc";
    public static final String LAST_ADDRESS = "last_address";
    public static final String MESSAGE_NUMBER = "message_number";
    public static final String TASK_NUMBER = "task_number";
    /**
     * Boolean preference read by the upload service; true limits offline uploads to Wi-Fi
     * connections.
     */
    public static final String WIFI_UP = "wifi_up";
    public static final String NOT_HAVE_CONNECT = "notHaveConnect";
    public static final String IMAGE_SIZE = "image_size";

    public static final String PSD_LEVEL = "psd_level";
    public static final String STANDARD = "standard";

    /**
     * 消息音乐资料连接地址
     */
    public static final String SOUND_NEW_URL = "sound_new_url";
    public static final String SOUND_NEW_NAME = "sound_new_name";
    public static final String SOUND_GRAB_URL = "sound_grab_url";
    public static final String SOUND_GRAB_NAME = "sound_grab_name";
    public static final String SOUND_MESSAGE_URL = "sound_message_url";
    public static final String SOUND_MESSAGE_NAME = "sound_message_name";
    public static final String IS_H5_HOME = "IS_H5_HOME";
    public static final String H5_URL = "h5_url";
    public static final String H5_TITLE = "h5_title";
    public static final String PASSWORD = "password";
    public static final String LON_LAT_DESC = "LON_LAT_DESC";
    public static final String LAST_LOGIN_NAME = "last_login_name";
    public static final String FIRST_OPEN = "firstOpen";
    /**
     * An int, unlike the String keys around it, so it is compared as a number rather than with
     * equals.
     */
    public static final int EDITIMAGE_OK=10;
    public static final String UPLOADED_OFFLINE_DATA = "uploadedOfflineData";

    public static final String UPLOAD_IMAGE_COMPLETE = "uploadImageComplete";
    public static final String UPLOAD_IMAGE_ING = "uploadImageIng";
    public static final String UPLOAD_IMAGE_ISWIFIUP = "uploadImageIsWifiUp";

    public static final String RECORD_VIDEO_OK = "RECORD_VIDEO_OK";

    /**
     * 上传网络离线图片
     */
    public static final String UPLOAD_IMAGE_BASE64 = "1";
    /**
     * These codes are short Strings, so they must be compared with equals; each value is distinct.
     */
    public static final String UPLOAD_IMAGE_NETWORK = "2";
    public static final String UPLOAD_VIDEO_SUCCESS = "3";
    public static final String IS_HTTPS_TEST = "IS_HTTPS_TEST";
    public static final String DEVICE_ID = "deviceID";
    public static final String ISCHECKPSD = "isCheckPsd";
    public static final String H5_RECEIPT = "h5_receipt";
    public static final String ISFOREGROUND = "isforeground";
    public static final String HAVE_CONNECT = "haveConnect";
    public static final String VIBRATE = "vibrate";
    public static final String SOUND = "sound";
    public static final String IS_SDK = "IS_SDK";
    public static final String H5_TEST = "h5_test";
    public static final String TIMESTAMP = "timeStamp";
    public static final String ACTIVITY_IS_EXIST = "ActivityIsExist";
    public static final String H5_MESSAGE_ID = "h5_message_id";
    public static final String UPLOAD_MESSAGE_NUMBER = "uploadMessageNumber";
    public static final String OFFLINE_IS_UPLOADIMAGE = "offlineIsUploadImage";
    public static final String OPEN_OFFLINE_MODE = "open_offLine_mode";

    /**
     * The BASE64_ constants share only their prefix; their values are the plain field names
     * result, code and fileSize.
     */
    public static final String BASE64_RESULT = "result";
    public static final String LOGIN_NAME = "login_name";
    public static final String BASE64_CODE = "code";
    public static final String BASE64_FILESIZE = "fileSize";
    public static final String CLEAR_LOCAL_STORAGE = "clearLocalStorage";
    public static final String DEXCRCC = "DEXCRCC";
    public static final String HIDE_HEADER = "hideH5Header";
    public static final String LOGIN_TIME = "login_time";
    /**
     * Two plain int values, one for Wi-Fi and one for mobile, placed next to the SIGNAL_VALUE key.
     */
    public static final int DEFAULT_VALUE_WIFI = -70;
    public static final int DEFAULT_VALUE_MOBLIE = 2;
    public static final String SIGNAL_VALUE = "signal_value";

    /**
     * 默认的地址
     */
    public static final String FMC_DEFAULT_ADDRESS = "FMC_DEFAULT_ADDRESS";
    /**
     * Preference holding the server root; the upload service appends paths such as
     * /file/upload/uploadArray to it.
     */
    public static final String BASE_ADDRESS_URL = "base_address_url";
    public static final String FMC_VERSION_TIME = "FMC_VERSION_TIME";
    public static final String OPEN_START_MODE = "open_start_mode";

    public static final String FMC_DEBUG_CONNECT = "fmc_true";

    //头像路径
    public static final String SRCAVATAR = "srcavatar.jpg";
    /**
     * TEMPSRCAVATAR and SRCAVATAR are jpg file names rather than preference keys.
     */
    public static final String TEMPSRCAVATAR = "tempsrcavatar.jpg";
    public static final String ISSHOWAVATAR = "ISSHOWAVATAR";
    /**
     * Declared as the float 4.0, unlike the other numeric constants here, which are int.
     */
    public static final float VIEWPAGER_PAGE_SIZE = 4.0f;

    /**
     * 子文件夹名称
     */
    public static final String APKPATH = "/apk";
    /**
     * Folder segments start with a slash so they append straight to a root path; a root plus
     * LOGPATH gives root/log.
     */
    public static final String IMAGEPATH = "/image";
    public static final String H5IMAGEPATH = "/h5image";
    public static final String H5VIDEOPATH = "/H5video";
    public static final String H5FILEPATH = "/H5file";
    public static final String LOGPATH = "/log";
    /**
     * The entries from here on are again preference or parameter names.
     */
    public static final String IMAGECOUNT = "imageCount";
    public static final String ADDRESS = "address";
    public static final String BUID = "buid";
    public static final String MESSAGEURL = "messageUrl";
    /*******************************
     * **********
     *启动页配置
     **********
     *******************************/
    //app名称
    public static final String APP_NAME_BAQ = "baq";
    //启动页
    public static final String START_BG = "StartBG";
    //登录页
    public static final String LOGIN_BG = "LoginBG";
    //主页
    public static final String MAIN_BG = "MainBG";
    //关于
    public static final String ABOUT_BG = "AboutBG";
    //SP的标识
    public static final String LOGLEVEL = "loglevel";
}
