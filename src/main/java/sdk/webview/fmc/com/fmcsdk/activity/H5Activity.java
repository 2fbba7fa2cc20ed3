/*
 * Embeds a web page in an X5WebView and bridges it to native features: camera, album, video,
 * scanning, NFC, local key-value storage, calls, downloads and network status. Page calls arrive
 * through the HtmlInterface methods, which usually store the JS callback name in a field and post
 * a Message; the main-thread handler answers by loading "javascript:callback('...')" into the
 * WebView. Child-activity results come back through onActivityResult and go either to the
 * presenter or to the handler. The WebView, the network receivers and the phone listener are
 * created only when the delayed MSG_INIT_UI message runs, and are torn down in onDestroy.
 * Connection and signal changes reach the page as onNetworkOnline/onNetworkOffline unless
 * networkMode is "1".
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.NFCResult;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoUploadBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideDataBean;
import sdk.webview.fmc.com.fmcsdk.camera.BitmapUtils;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.H5Presenter;
import sdk.webview.fmc.com.fmcsdk.h5.H5View;
import sdk.webview.fmc.com.fmcsdk.h5.H5WebViewClient;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.h5.X5WebView;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.Constant;
import sdk.webview.fmc.com.fmcsdk.util.DateUtil;
import sdk.webview.fmc.com.fmcsdk.util.DownloadFileManager;
import sdk.webview.fmc.com.fmcsdk.util.FileUtil;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.JpushUtils;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

/**
 * Acts as the WebViewClient's load listener, the JS bridge target and the presenter's H5View. All
 * page-facing replies are sent from the handler, so they run on the main thread.
 */
public class H5Activity extends BaseActivity<H5View, H5Presenter>
    implements H5WebViewClient.OnReceivedErrorListener, JsInterface.HtmlInterface, H5View {
  /**
   * Message "what" codes for the handler; each code must differ from the others because the switch
   * picks the action by this value alone.
   */
  private static final int CLEAR_STORAGE = 123;
  private static final int SET_CURRENT_LANGUAGE = 124;
  private static final int GET_H5DATA_FOR_LOCAL = 126;
  private static final int NETWORK_OFFLINE = 127;
  private static final int RELOAD_URL = 128;
  private static final int NETWORK_ONLINE = 120;
  private static final int GET_LOCATION_SUCCESS = 129;
  private static final int GET_ACCESSTOKEN_SUCCESS = 118;
  private static final int SCAN_SUCCESS = 115;
  private static final int SAVE_H5DATA_TO_LOCAL = 125;
  private static final int MSG_INIT_UI = 110;
  private static final int SHOW_DIALOG = 111;
  private static final int HIDE_DIALOG = 112;
  private static final int TAKEPIC_SUCCESS = 113;
  private static final int TAKEPIC_UPLOAD = 116;
  private static final int TAKEPHOTO_EDITIMAGE_SUCCESS = 114;
  private static final int ONKEYDOWN_SUCCESS = 119;
  private static final int ONE_CLICK = 121;
  private static final int DOUBLE_CLICK = 122;
  private static final int TAKEPIC_FOR_URL_SUCCESS = 117;
  private static final int INIT_CALLBACK_HTMLT_RESULT = 130;
  private static final int NFC_SUCCESS = 131;
  private static final int IS_BACKGROUND = 132;
  private static final int RECORD_VIDEO_FOR_URL_SUCCESS = 133;
  private static final int WIFI_STATUS = 134;
  /**
   * Request codes for startActivityForResult; they must stay distinct from TAKEPIC_H5,
   * RECORDVIDEO_H5 and ABLUM_VIDEO because onActivityResult picks its branch by request code only.
   */
  private static final int SCAN_CODE = 9;
  private static final int IMAGEEDIT_OK = 19;
  private static final int OPEN_ABLUM = 24;
  /**
   * Static, so it is shared by every instance and survives recreate(); holds the network type last
   * seen as connected, and is reset to -1 on disconnect so the next connection counts as a change.
   */
  private static int lastType = -1;
  public static final int TAKEPIC_H5 = 0x0e;
  public static final int RECORDVIDEO_H5 = 0x0f;
  public static final int ABLUM_VIDEO = 0x10;
  /**
   * Points to the live activity; onDestroy clears it only while it still refers to that instance,
   * so a replaced activity cannot null out its successor.
   */
  public static H5Activity instance;
  private Intent uploadImageIntent;
  private Intent gpsIntent;
  /**
   * Callback names supplied by the page; each new request overwrites the stored name, so only the
   * latest caller of a feature gets the reply.
   */
  private String currentLanguageCallback;
  private String getH5DataForLocalCallback;
  private String getAccessTokenCallback;
  private int gprsDbm;
  private int asu;
  private String gpsCallback;
  private String isH5Home;
  private String nfcCallback;
  private String wifiCallback;
  /**
   * Starts true and becomes false after a disconnect broadcast; the connectivity receiver sends
   * NETWORK_ONLINE on reconnect only while it is false.
   */
  private boolean isConnect = true;
  private String imageName = "";
  /**
   * 网络判断
   */
  private String connectType = "MOBILE";
  /**
   * "1" is manual offline mode: it suppresses signal and connectivity notifications, and
   * getWorkStatus reports offline even when a network is present.
   */
  private String networkMode = "0";//0:自动（默认） 1:脱网
  /**
   * "1" makes handleTakePic return a compressed base64 thumbnail to the page; any other value
   * uploads the photo.
   */
  private String takePhotoType = "1";
  private boolean isGPSOpen;
  /**
   * Timestamps of the last two back presses in milliseconds, used by onKeyDown to detect a double
   * press.
   */
  long mLastTime;
  long mCurTime;
  private String ownerObject;
  private String ownerId;
  private String ownerType;
  /**
   * Compared ignoring case with "true": when it matches, a failed upload is stored in h5_image for
   * later; otherwise the local image is deleted.
   */
  private String offlineIsUploadImage = "true";
  private String takePicCallback;
  private String h5Url;
  /**
   * Created on the main thread without a Looper argument, so every message is handled there; the
   * photo worker thread and the receivers rely on this to touch the WebView only from the UI
   * thread.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_INIT_UI:
          // The WebView has to exist before the receivers are registered, because their first
          // broadcasts can already post messages that call webView.
          initWebViewSetting();
          registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
          //监听wifi强度变化
          IntentFilter filter = new IntentFilter();
          filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
          filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
          filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
          // Registered for RSSI, Wi-Fi state and network state changes; each of them makes the
          // receiver re-read the Wi-Fi connection info.
          context.registerReceiver(wifiConnectivityChanged, filter);

          getPhoneState(context);
          break;
        case TAKEPIC_SUCCESS://camera和上传
          Bundle bundle = (Bundle) msg.obj;
          //H5显示list后返回
          Gson gson = new Gson();
          // The presenter turns the bundle (base64, file size, code) into a result list; Gson
          // serialises it and it is passed as the only argument to the page's takePicCallback.
          String json = gson.toJson(presenter.getBase64SuccessList(bundle, takePhotoType));
          webView.loadUrl("javascript:" + takePicCallback + "('" + json + "')");
          break;
        case TAKEPHOTO_EDITIMAGE_SUCCESS:
          Bundle takeOkBundle = (Bundle) msg.obj;
          Gson takeOkgson = new Gson();
          String takeOkjson = takeOkgson.toJson(presenter.getBase64SuccessList(takeOkBundle, takePhotoType));
          webView.loadUrl("javascript:" + takePhotoOkCallback + "('" + takeOkjson + "')");
          break;
        case SCAN_SUCCESS://扫码将内容返回至h5
          String assetno = (String) msg.obj;
          XLog.i("NFC通过扫码返回的内容:" + assetno);
          // The scanned text is escaped so quotes, backslashes or line breaks in it cannot end the
          // single-quoted JS argument early.
          webView.loadUrl("javascript:" + scanCallback + "('" + escapeJsString(assetno) + "')");
          break;
        case TAKEPIC_UPLOAD:
          String imagePath = (String) msg.obj;
          // The presenter uploads the file at this path; the outcome returns through
          // uploadImgForClientSuccess or uploadImgForClientOnError.
          presenter.uploadImgForClient(imagePath);
          break;
        case TAKEPIC_FOR_URL_SUCCESS:
          Bundle uploadBundle = (Bundle) msg.obj;
          // H5显示list后返回
          String uploadJson = uploadBundle.getString("json");
          webView.loadUrl("javascript:" + takePicCallback + "('" + uploadJson + "')");
          break;
        case GET_ACCESSTOKEN_SUCCESS://获取accessToken
          String accessToken = (String) msg.obj;
          webView.loadUrl("javascript:" + getAccessTokenCallback + "('" + escapeJsString(accessToken) + "')");
          break;
        case ONKEYDOWN_SUCCESS:
          // Back navigation is handed to the page's onNativeGoBack, which decides what happens
          // next.
          webView.loadUrl("javascript:onNativeGoBack()");
          break;
        case NETWORK_ONLINE:
          // Counts how many online notifications have been sent; the count is only written to the
          // log.
          onlineNoticeCount++;
          XLog.i("从断网到有网通知H5" + onlineNoticeCount);
          webView.loadUrl("javascript:onNetworkOnline()");
          break;
        case ONE_CLICK:
          // A single back press is routed through ONKEYDOWN_SUCCESS so it reaches the page the
          // same way as the exit dialog's confirm.
          handler.sendEmptyMessage(ONKEYDOWN_SUCCESS);
          break;
        case DOUBLE_CLICK:
          exit();
          break;
        case CLEAR_STORAGE:
          webView.loadUrl("javascript:clearCacheForApp()");
          // The flag is reset right after the page is asked to clear its cache, so the clear
          // happens once per time the flag is set.
          sharedPrefs.edit().putBoolean("clearLocalStorage", false).apply();
          break;
        case SET_CURRENT_LANGUAGE:
          String currentLanguageCode = "";
          // Stored "lang" 2 maps to zh-CHT and 1 to en-US; 0, a missing value or any other number
          // falls back to zh-CN.
          if (sharedPrefs.getInt("lang", 0) == 2) {
            currentLanguageCode = "zh-CHT";
          } else if (sharedPrefs.getInt("lang", 0) == 1) {
            currentLanguageCode = "en-US";
          } else {
            currentLanguageCode = "zh-CN";
          }
          webView.loadUrl("javascript:" + currentLanguageCallback + "('" + currentLanguageCode + "')");
          break;
        case SAVE_H5DATA_TO_LOCAL:
          String saveResult = (String) msg.obj;
          // saveResult is the text "true" or "false", depending on whether the database insert
          // returned a row id other than -1.
          webView.loadUrl("javascript:" + saveH5DataToLocalCallBack + "('" + saveResult + "')");
          break;
        case GET_H5DATA_FOR_LOCAL:
          Bundle bundles = (Bundle) msg.obj;
          // The value was already escaped in getH5DataForLocal and is empty when no row matched;
          // the uuid lets the page match the reply to its request.
          String result = bundles.getString("json");
          String uuid = bundles.getString("uuid");
          XLog.i("回调了:" + getH5DataForLocalCallback + uuid + "--" + result);
          webView.loadUrl("javascript:" + getH5DataForLocalCallback + "('" + uuid + "','" + result + "')");
          break;
        case NETWORK_OFFLINE:
          XLog.i("从有网到断网通知H5");
          webView.loadUrl("javascript:onNetworkOffline()");
          break;
        case RELOAD_URL:
          // The page is cleared and then the URL from the intent is loaded again; a URL typed into
          // the test bar is not kept.
          webView.clearView();
          webView.loadUrl(h5Url);
          break;
        case GET_LOCATION_SUCCESS:
          // Fallback JSON used when LON_LAT_DESC has never been stored; the value is escaped
          // because it carries quotes inside the single-quoted argument.
          String noLocation = "{\"sLon\":\"000.00\", \"sLat\":\"00.00\", \"Position\":\"暂未定位成功\"}";
          String gpsStr = sharedPrefs.getString("LON_LAT_DESC", noLocation);
          // webView is null until MSG_INIT_UI has run, so location and background replies are
          // dropped rather than crashing.
          if (webView != null) {
            webView.loadUrl("javascript:" + gpsCallback + "('" + escapeJsString(gpsStr) + "')");
          }
          break;
        case INIT_CALLBACK_HTMLT_RESULT:
          // Only the exact value "false", which is also the starting value, opens the retry
          // dialog; its confirm button reloads through RELOAD_URL.
          if (initHtmleCallbackResult.equals("false")) {
            GPSCustomDialog dialog = new GPSCustomDialog(H5Activity.this,
                "当前无网络或网络异常,系统未加载成功,请在有网络时重试");
            dialog.show();
            dialog.setConfirmText("重新加载");
            dialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
              @Override
              public void doConfirm() {
                reloadWebview();
                dialog.dismiss();
              }

              @Override
              public void doCancel() {
                dialog.dismiss();
              }
            });
          }
          break;
        case NFC_SUCCESS:
          String nfcStr = (String) msg.obj;
          XLog.i("NFC直接返回的内容:" + nfcStr);
          webView.loadUrl("javascript:" + nfcCallback + "('" + escapeJsString(nfcStr) + "')");
          break;
        case IS_BACKGROUND:
          // isBackground boxed the int into msg.obj; it is unboxed here and sent to the page's
          // fixed appScreenStatus function.
          int backgroundType = (int) msg.obj;
          String backgroundTCallBack = "appScreenStatus";
          if (webView != null) {
            webView.loadUrl("javascript:" + backgroundTCallBack + "('" + backgroundType + "')");
          }
          break;
        case RECORD_VIDEO_FOR_URL_SUCCESS:
          Bundle bundleVideo = (Bundle) msg.obj;
          // H5显示list后返回
          String jsonVideo = bundleVideo.getString("json");
          webView.loadUrl("javascript:" + recordVideoCallback + "('" + jsonVideo + "')");
          break;
        case WIFI_STATUS:
          String status = (String) msg.obj;
          // status is "0" when connected through Wi-Fi and "1" otherwise, as set in getWifiStatus.
          webView.loadUrl("javascript:" + wifiCallback + "('" + status + "')");
          break;
      }
    }
  };
  EditText edittextSearch;
  Button btSearch;
  LinearLayout llSearch;
  FrameLayout webFramlayout;
  private String initHtmleCallbackResult = "false";
  /**
   * Mobile signal level, starting at 4 and updated from SignalStrength; getNetworkState compares
   * it with Constant.DEFAULT_VALUE_MOBLIE to decide strong or weak.
   */
  private int signalLevel = 4;
  private TelephonyManager telephonyManager;
  private PhoneStateListener myPhoneListener;

  private String h5Title = "";
  TitleBar titlebar;
  private int wifiRssi;
  private int wifiStrength;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_h5;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // setIntent makes the new extras (h5_url, h5_title, hideH5Header) visible to getIntent()
    // before recreate() runs onDestroy and then init again.
    super.onNewIntent(intent);
    setIntent(intent);
    XLog.i("onNewIntent", this);
    recreate();
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    // In standard mode the GPS and upload services, push, version check and daily login report are
    // started; the rest of init sets up the title bar and window and schedules the WebView.
    instance=this;
    findview();
    if (standard) {
      SystemSetting systemSetting = PreferencesHelper.getData(SystemSetting.class);
      if (systemSetting != null) {
        SystemSetting.RecordBean recordBean = systemSetting.getRecord();
        if (recordBean != null) {
          String is_gps = recordBean.getIS_GPS();
          // The location service starts only when IS_GPS is exactly "1" and a trajectory cycle is
          // set; isGPSOpen then allows onDestroy to stop it.
          if (!TextUtils.isEmpty(is_gps) && is_gps.equals("1")) {
            if (!TextUtils.isEmpty(recordBean.getTRAJECTORY_CYCLE())) {
              gpsIntent = new Intent(getApplicationContext(), LocationService.class);
              gpsIntent.putExtra("gpsTime", recordBean.getTRAJECTORY_CYCLE());
              startService(gpsIntent);
              isGPSOpen = true;
            }
          }
        }
      }
      uploadImageIntent = new Intent(getApplicationContext(), UploadImageService.class);
      startService(uploadImageIntent);
      JpushUtils jpushUtils = new JpushUtils();
      jpushUtils.startPush(this);
      //版本检测
      presenter.checkAppVersion(this);
      // The daily login call is made when no login_time is stored or when it differs from today's
      // date string from DateUtil.getCurrentDate().
      String current = sharedPrefs.getString("login_time", "");
      XLog.i("当前时间1：" + current);
      if (TextUtils.isEmpty(current)) {
        presenter.dailyLoginTime();
      } else {
        String mCurrentDate = DateUtil.getCurrentDate();
        if (!current.equals(mCurrentDate)) {
          presenter.dailyLoginTime();
        }
      }
    }
    if (savedInstanceState != null) {
      // Restores the pending photo name after the activity was rebuilt, so the camera or editor
      // result still refers to the right file.
      imageName = savedInstanceState.getString("imageName");
    }
    Boolean hideH5Header = getIntent().getBooleanExtra("hideH5Header", false);
    h5Title = getIntent().getStringExtra("h5_title");
    h5Url = getIntent().getStringExtra("h5_url");

    // When the extra is true the title bar is shown with h5_title; when it is false or missing the
    // title bar is hidden.
    if (hideH5Header) {
      titlebar.setVisibility(View.VISIBLE);
      titlebar.setTitle(h5Title);
    } else {
      titlebar.setVisibility(View.GONE);
    }
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    try {
      // Build.VERSION.SDK is a string, so it is parsed before comparing with HONEYCOMB (API 11); a
      // parse failure is caught and only skips the hardware-acceleration flag.
      if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The WebView setup is posted with a 10 ms delay instead of run inline, so it happens after
    // init returns; webView stays null until then.
    handler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    // The subscription is bound to the activity lifecycle through bind(), so NFC results stop
    // arriving once the activity ends.
    receiveNfcResult();
  }
  private X5WebView webView;
  private  boolean signalRecovery;
  private void initWebViewSetting() {
    // 初始化webView
    webView = new X5WebView(this, null);
    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    webFramlayout.addView(webView, layoutParams);
    // 配置webview属性
    webView.setWebViewClient(new H5WebViewClient(webView, this, context));
    webView.setWebChromeClient(new WebChromeClient());
    // The bridge is exposed to the page as window.android; page calls land in the HtmlInterface
    // methods of this activity.
    webView.addJavascriptInterface(new JsInterface(this, this), "android");
    // A title equal to this literal switches to test mode: the URL bar is shown, the load button
    // opens the typed URL and the save button stores a non-empty URL under h5_test.
    if (h5Title.equals("输入测试地址")) {
      llSearch.setVisibility(View.VISIBLE);
      edittextSearch.setText(h5Url);
      btSearch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          webView.loadUrl(getText(edittextSearch));
        }
      });
      btSave.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!TextUtils.isEmpty(getText(edittextSearch))) {
            sharedPrefs.edit().putString("h5_test", getText(edittextSearch)).apply();
          }
        }
      });
    } else {
      XLog.i(h5Url);
      // 加载url
      if (sharedPrefs.getBoolean("open_start_mode", false)) {
        // The suffix starts with "&", so h5Url is expected to already contain a query string.
        webView.loadUrl(h5Url + "&isdebug=true");
      } else {
        webView.loadUrl(h5Url);
      }
      // Sets automatic mode, which also posts NETWORK_ONLINE, so the page receives onNetworkOnline
      // right after loading starts.
      setNetworkMode("0");
    }
  }

  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

  }

  @Override
  public void onreceivedSuccess(String url) {
    boolean isClear = sharedPrefs.getBoolean("clearLocalStorage", false);
    if(isClear){
      handler.sendEmptyMessage(CLEAR_STORAGE);
    }
  }

  /**
   * Stores the callback and owner fields that later steps read (the handler, the upload error path
   * and the DB save). On Android 6.0 and later the camera opens only after applyPermissions
   * succeeds.
   */
  @Override
  public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String callback) {
    takePhotoType = type;
    takePicCallback = callback;
    this.ownerObject = ownerObject;
    this.ownerId = ownerId;
    this.ownerType = ownerType;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      applyPermissions();
    } else {
      nativeTakePhoto();
    }
  }

  /**
   * Same as the shorter overload, but it also sets whether a failed upload is saved for later or
   * deleted.
   */
  @Override
  public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String callback,
      String offlineIsUploadImage) {
    this.offlineIsUploadImage = offlineIsUploadImage;
    takePhotoType = type;
    takePicCallback = callback;
    this.ownerObject = ownerObject;
    this.ownerId = ownerId;
    this.ownerType = ownerType;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      applyPermissions();
    } else {
      nativeTakePhoto();
    }
  }

  private String takePhotoOkCallback;

  /**
   * Also stores okCallback, which receives the edited thumbnail before the normal photo result is
   * sent.
   */
  @Override
  public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String callback,
      String offlineIsUploadImage, String okCallback) {
    this.offlineIsUploadImage = offlineIsUploadImage;
    takePhotoType = type;
    takePicCallback = callback;
    this.ownerObject = ownerObject;
    this.ownerId = ownerId;
    this.ownerType = ownerType;
    takePhotoOkCallback = okCallback;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      applyPermissions();
    } else {
      nativeTakePhoto();
    }
  }

  @Override
  public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String callback,
      String offlineIsUploadImage, String okCallback, String openAlbum) {
    this.offlineIsUploadImage = offlineIsUploadImage;
    takePhotoType = type;
    takePicCallback = callback;
    this.ownerObject = ownerObject;
    this.ownerId = ownerId;
    this.ownerType = ownerType;
    takePhotoOkCallback = okCallback;
    // "1" shows a camera-or-album choice; its camera option checks permissions itself, while the
    // album option opens directly.
    if (openAlbum.equals("1")) {
      showAlbumDialog();
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        applyPermissions();
      } else {
        nativeTakePhoto();
      }
    }
  }

  private String recordVideoCallback;
  private String openAlbum, openRecordVideo, openVideoAlbum;

  /**
   * Stores the three media flags so that, after permission request code 1 is granted,
   * onRequestPermissionsResult can reopen the same media dialog.
   */
  @Override
  public void takePhoto(String type, String max, String ownerObject, String ownerType, String ownerId, String callback,
      String offlineIsUploadImage, String okCallback, String openAlbum, String videoCallback, String openRecordVideo, String openVideoAlbum) {
    this.offlineIsUploadImage = offlineIsUploadImage;
    takePhotoType = type;
    takePicCallback = callback;
    this.ownerObject = ownerObject;
    this.ownerId = ownerId;
    this.ownerType = ownerType;
    takePhotoOkCallback = okCallback;
    recordVideoCallback = videoCallback;
    this.openAlbum = openAlbum;
    this.openRecordVideo = openRecordVideo;
    this.openVideoAlbum = openVideoAlbum;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // All four permissions are checked together; any missing one causes a request, and the
        // dialog opens here only when nothing is missing.
        List<String> permissionLists = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
          permissionLists.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          permissionLists.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!permissionLists.isEmpty()) {
          ActivityCompat.requestPermissions(this, permissionLists.toArray(new String[permissionLists.size()]), 1);
        } else {
          //有权限,可以做具体的其他操作
          selectMedia(openAlbum, openRecordVideo, openVideoAlbum);
        }
      }
    } else {
      selectMedia(openAlbum, openRecordVideo, openVideoAlbum);
    }
  }
  /**
   * Each dialog option starts its own flow and then dismisses the dialog: camera (TAKEPIC_H5),
   * image picker (OPEN_ABLUM), recorder (RECORDVIDEO_H5) and video picker (ABLUM_VIDEO), each
   * handled in onActivityResult.
   */
  private void selectMedia(String openAlbum, String openRecordVideo, String openVideoAlbum) {
    ShowMediaDialog showMediaDialog = new ShowMediaDialog(H5Activity.this, openAlbum, openRecordVideo, openVideoAlbum);
    showMediaDialog.setClicklistener(new ShowMediaDialog.ClickListenerInterface() {
      @Override
      public void takePhoto() {
        nativeTakePhoto();
        showMediaDialog.dismiss();
      }

      @Override
      public void selectAlubm() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, OPEN_ABLUM);
        showMediaDialog.dismiss();
      }

      @Override
      public void recordVideo() {
        Intent intent = new Intent();
        intent.setClass(H5Activity.this, RecordVideoActivity.class);
        startActivityForResult(intent, RECORDVIDEO_H5);
        showMediaDialog.dismiss();
      }

      @Override
      public void selectVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ABLUM_VIDEO);
        showMediaDialog.dismiss();
      }
    });
    showMediaDialog.show();
  }

  /**
   * Shows the avatar-style camera/album chooser; the camera path uses permission request code 2,
   * so a later grant goes straight to nativeTakePhoto.
   */
  private void showAlbumDialog() {
    final AvatarSelectDialog avatarSelectDialog = new AvatarSelectDialog(this);
    avatarSelectDialog.show();
    avatarSelectDialog.setClicklistener(new AvatarSelectDialog.ClickListenerInterface() {
      @Override
      public void takePhoto() {
        //如果 API level 是大于等于 23(Android 6.0) 时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          List<String> permissionLists = new ArrayList<>();
          if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
          }
          if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.CAMERA);
          }
          if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
          }
          if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.RECORD_AUDIO);
          }
          if (!permissionLists.isEmpty()) {
            ActivityCompat.requestPermissions(H5Activity.this, permissionLists.toArray(new String[permissionLists.size()]), 2);
          } else {
            //有权限,可以做具体的其他操作
            nativeTakePhoto();
          }
        } else {
          //系统不高于6.0直接执行
          nativeTakePhoto();
        }
        avatarSelectDialog.dismiss();
      }

      @Override
      public void selectAlubm() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, OPEN_ABLUM);
        avatarSelectDialog.dismiss();
      }
    });
  }

  private String scanCallback;

  @Override
  public void openScan(String callback) {
    // The scan result returns under SCAN_CODE and is sent to this callback through SCAN_SUCCESS;
    // the extra "bletooth" is passed to CaptureActivity as "1".
    scanCallback = callback;
    Intent intent = new Intent(context, CaptureActivity.class);
    intent.putExtra("bletooth", "1");
    startActivityForResult(intent, SCAN_CODE);
  }

  @Override
  public void back() {
    finish();
  }

  @Override
  public void gotoLogin() {
    // Outside standard mode the request is ignored.
    if (standard) {
      startLogin();
    }
  }

  @Override
  public void gotoIndex() {
    reloadWebview();
  }

  @Override
  public void getAccessToken(String callback) {
    // The token is read once from UserHelper and posted; the handler escapes it before placing it
    // in the JS call.
    getAccessTokenCallback = callback;
    // 发送到handler
    Message msg = handler.obtainMessage(GET_ACCESSTOKEN_SUCCESS);
    msg.obj = UserHelper.getToken();
    msg.sendToTarget();
  }

  @Override
  public void callPhone(String phone) {
    // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
    // and the user places the call.
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    startActivity(intent);
  }

  @Override
  public void downloadFile(String fileName, String url, final String downloadByte) {
    // Relative paths get the stored base_address_url prefix; the "http" check also accepts https
    // URLs.
    if (!url.startsWith("http")) {
      url = sharedPrefs.getString("base_address_url", "") + url;
    }
    DownloadFileManager fileManager = new DownloadFileManager();
    fileManager.showDownloadDialog(context, fileName, url, downloadByte);
  }

  @Override
  public void delPhoto(String timeStamp) {
    // Every stored h5_image row is loaded and each one whose timeStamp, read as a string, equals
    // the argument is deleted; several matches are all removed.
    List<Record> records = DBManager.getDBManager(this).getRecords("h5_image", null);
    for (Record record : records) {
      if (record.getString("timeStamp").equals(timeStamp)) {
        Utility.deleteH5Image(this.context, record);
      }
    }
  }

  private SQLiteDatabase db;

  @Override
  public void getBasePicture(String ownerObject, String ownerId, String ownerType, String base64) {
    // The base64 image is written to a new file under the H5 image path and recorded in h5_image
    // with the current time.
    String imageName = ImageUtils.getImageName(this) + ".jpg";
    String imagePath = ImageUtils.getH5ImagePath(imageName, this);
    ImageUtils.base64ToImage(base64, imagePath);
    saveImageDataToDB(ownerId, ownerObject, ownerType, imageName, System.currentTimeMillis());
  }

  @Override
  public void uploadedOfflineData(String judge) {
    XLog.i(judge + ":uploadedOfflineData");
    // The page's value is stored as given under uploadedOfflineData.
    sharedPrefs.edit().putString("uploadedOfflineData", judge).apply();
  }

  @Override
  public void saveH5DebugLog(String level, String message) {
    XLog.H5Log(level, message, context);
  }

  @Override
  public void getNativeCurrentLanguage(String callbackName) {
    currentLanguageCallback = callbackName;
    handler.sendEmptyMessage(SET_CURRENT_LANGUAGE);
  }

  private String saveH5DataToLocalCallBack;

  @Override
  public void saveH5DataToLocal(String key, String value, String callbackName) {
    // Deleting the key first keeps at most one h5_data row per key, so a save replaces the
    // previous value.
    saveH5DataToLocalCallBack = callbackName;
    deleteH5DataForLocal(key);
    Record record = new Record("h5_data");
    record.setValue("dataKey", key);
    record.setValue("dataValue", value);
    Message msg = handler.obtainMessage(SAVE_H5DATA_TO_LOCAL);
    // insert returns -1 on failure, so the page receives "false" in that case and "true"
    // otherwise.
    msg.obj = String.valueOf(DBManager.getDBManager(this).insert(record) != -1);
    msg.sendToTarget();
  }

  @Override
  public void deleteH5DataForLocal(String key) {
    DBManager dbManager = DBManager.getDBManager(this);
    for (Record record : dbManager.getRecords("h5_data", "dataKey=?", key)) {
      dbManager.delete(record);
    }
  }

  @Override
  public void getH5DataForLocal(String key, String uuid, String callbackName) {
    // Only the first matching row is returned; when the key is missing the page receives an empty
    // string together with its uuid.
    getH5DataForLocalCallback = callbackName;
    List<Record> records = DBManager.getDBManager(this).getRecords("h5_data", "dataKey=?", key);
    Bundle bundle = new Bundle();
    bundle.putString("json", records.isEmpty() ? "" : escapeJsString(records.get(0).getString("dataValue")));
    bundle.putString("uuid", uuid);
    Message msg = handler.obtainMessage(GET_H5DATA_FOR_LOCAL);
    msg.obj = bundle;
    msg.sendToTarget();
  }

  @Override
  public void getWorkStatus() {
    // With a network and automatic mode, getNetworkState(true) reports the current strength even
    // if it has not changed; no network or manual offline mode always reports offline.
    boolean isNetWorkAvailable = NetworkUtils.isAvailable(H5Activity.this);
    if (isNetWorkAvailable) {
      if (networkMode.equals("1")) {//手动脱网
        handler.sendEmptyMessage(NETWORK_OFFLINE);
      } else {
        getNetworkState(true);
      }
    } else {
      handler.sendEmptyMessage(NETWORK_OFFLINE);
    }
  }

  @Override
  public void reloadWebview() {
    handler.sendEmptyMessage(RELOAD_URL);
  }

  @Override
  public void openPresionInfoActivity() {
    Intent intent = new Intent();
    intent.setClass(this, PresionInfoActivity.class);
    startActivity(intent);
  }

  @Override
  public void getLongAndLat(String callback) {
    gpsCallback = callback;
    handler.sendEmptyMessage(GET_LOCATION_SUCCESS);
  }

  @Override
  public void setNetworkMode(String type) {
    // Any value other than "1" counts as automatic and sends onNetworkOnline, even when the device
    // has no network.
    networkMode = type;
    if (type.equals("1")) {
      handler.sendEmptyMessage(NETWORK_OFFLINE);
    } else {
      handler.sendEmptyMessage(NETWORK_ONLINE);
    }
  }

  @Override
  public void initCallback(String result) {
    // The page reports whether it initialised; the handler shows the retry dialog when the value
    // is "false".
    initHtmleCallbackResult = result;
    handler.sendEmptyMessage(INIT_CALLBACK_HTMLT_RESULT);
  }

  @Override
  public void openNfc(String callback) {
    // The NFC activity answers through RxBus; with scanToOpenNfc false, receiveNfcResult sends the
    // code to nfcCallback.
    nfcCallback = callback;
    Intent intent = new Intent(context, H5ForNfcActivity.class);
    intent.putExtra("scanToOpenNfc", false);
    startActivity(intent);
  }

  // 0:已连接WiFi 1:未连接WiFi
  @Override
  public void getWifiStatus(String wifiCallbacks) {
    // The answer goes through the handler so the JS call runs on the main thread.
    wifiCallback = wifiCallbacks;
    Message message = handler.obtainMessage(WIFI_STATUS);
    if (NetworkUtils.isWifi(context)) {
      message.obj = "0";
    } else {
      message.obj = "1";
    }
    message.sendToTarget();
  }

  @Override
  public void openRtmpVideoActivity(String id, String name, String type, String address, String status, String url) {
    Intent intent = new Intent();
    intent.putExtra("rtmpId", id);
    intent.putExtra("rtmpName", name);
    intent.putExtra("rtmpType", type);
    intent.putExtra("rtmpAddress", address);
    intent.putExtra("rtmpStatus", status);
    intent.putExtra("rtmpUrl", url);
    intent.setClass(this, RtmpVideoActivity.class);
    startActivity(intent);
  }

  @Override
  public void uploadImgForClientSuccess(UploadImage baseDone, String imagePath) {
    // 成功后将原图删除
    FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, this));
    sendJsonToH5(presenter.getUploadImageSuccessList(baseDone));
  }

  @Override
  public void uploadImgForClientOnError(int errorCode) {
    // The page still receives the compressed thumbnail, along with the error code, so it can show
    // the photo offline. An exception from encoding or the size lookup skips both the message and
    // the save-or-delete step.
    try {
      String encodeCompress = FileUtil.encodeBase64FileToThum(imageName, this);
      long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, this));
      Message msg = handler.obtainMessage(TAKEPIC_SUCCESS);
      long timeStamp = System.currentTimeMillis();
      Bundle bundle = new Bundle();
      bundle.putString("result", encodeCompress);
      bundle.putLong("fileSize", fileSize);
      bundle.putInt("code", errorCode);
      bundle.putLong("timeStamp", timeStamp);
      msg.obj = bundle;
      msg.sendToTarget();


      // With offline saving enabled, the photo is recorded with the same timestamp sent to the
      // page, so a later delPhoto(timeStamp) can find it.
      if (offlineIsUploadImage.equalsIgnoreCase("true")) {
        saveImageDataToDB(ownerId, ownerObject, ownerType, imageName, timeStamp);
      } else {
        Utility.deleteH5ImageNotUpload(imageName, this);
      }
    } catch (Exception e) {
    }
  }

  /**
   * 插入图片数据到数据库
   */
  public void saveImageDataToDB(String ownerId, String ownerObject, String ownerType, String imageName, long timeStamp) {
    // The insert runs inside a transaction on the shared database; endTransaction runs in finally
    // so the transaction is closed even if the insert throws.
    try {
      DBManager dbManager = DBManager.getDBManager(context);
      db = dbManager.getDB();
      db.beginTransaction();
      Record record = new Record("h5_image");
      record.setValue("ownerId", ownerId);
      record.setValue("ownerObject", ownerObject);
      record.setValue("ownerType", ownerType);
      record.setValue("imageUrl", imageName);
      record.setValue("timeStamp", timeStamp);
      dbManager.insert(record);
      db.setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      if (db != null) {
        db.endTransaction();
      }
    }
  }

  @Override
  public void getAccessTokenSuccess(String accessToken) {

  }

  @Override
  public void getAccessTokenOnError() {

  }

  @Override
  public void openSmallVideo(String videoUrl) {
    Intent intent = new Intent();
    intent.putExtra("url", videoUrl);
    intent.setClass(this, MediaSurfaceActivity.class);
    startActivity(intent);
  }

  @Override
  public void setAvatarAuth(String avatarAuth) {
    sharedPrefs.edit().putString("ISSHOWAVATAR", avatarAuth).apply();
  }

  @Override
  public void uploadVideoSuccess(String videoUrl, String localUrl, String uuid) {
    // The result JSON reuses the RECORD_VIDEO_FOR_URL_SUCCESS path, so the page's video callback
    // receives success and failure in the same format.
    UploadVideDataBean uploadVideDataBean = presenter.getUploadVideoSuccessList("视频上传成功", videoUrl, localUrl, uuid);
    Gson gson = new Gson();
    String json = gson.toJson(uploadVideDataBean);
    Message msg = handler.obtainMessage(RECORD_VIDEO_FOR_URL_SUCCESS);
    Bundle bundle = new Bundle();
    bundle.putString("json", json);
    msg.obj = bundle;
    msg.sendToTarget();
    ToastMessage(getResources().getString(R.string.upload_success));
  }

  @Override
  public void uploadVideoError(String localUrl) {
    // A failure is reported with uuid "-1" and an empty remote URL, then stored in h5_videos with
    // the local path and the owner fields from the latest takePhoto call.
    UploadVideDataBean uploadVideDataBean = presenter.getUploadVideoSuccessList("视频上传失败", "", localUrl, "-1");
    Gson gson = new Gson();
    String json = gson.toJson(uploadVideDataBean);
    Message msg = handler.obtainMessage(RECORD_VIDEO_FOR_URL_SUCCESS);
    Bundle bundle = new Bundle();
    bundle.putString("json", json);
    msg.obj = bundle;
    msg.sendToTarget();
    ToastMessage(getResources().getString(R.string.upload_failure));
    try {
      DBManager dbManager = DBManager.getDBManager(context);
      db = dbManager.getDB();
      db.beginTransaction();
      Record record = new Record("h5_videos");
      record.setValue("ownerId", ownerId);
      record.setValue("ownerObject", ownerObject);
      record.setValue("ownerType", ownerType);
      record.setValue("videoUrl", "");
      record.setValue("videoLocalUrl", localUrl);
      record.setValue("timeStamp", System.currentTimeMillis());
      dbManager.insert(record);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      XLog.i(e.getMessage());
    } finally {
      if (db != null) {
        db.endTransaction();
      }
    }
  }

  private void startLogin() {
    Utility.startLoginActivity(context);
  }

  private void sendJsonToH5(PhotoUploadBean baseJsonForAssetBean) {
    // Wraps the presenter's upload result as JSON in a bundle for TAKEPIC_FOR_URL_SUCCESS.
    Gson gson = new Gson();
    String json = gson.toJson(baseJsonForAssetBean);
    Message msg = handler.obtainMessage(TAKEPIC_FOR_URL_SUCCESS);
    Bundle bundle = new Bundle();
    bundle.putString("json", json);
    msg.obj = bundle;
    msg.sendToTarget();
  }

  /**
   * 原生 相机
   */
  public void nativeTakePhoto() {
    // Each capture gets a new file name in the shared imageName field, which the editor, the
    // upload and the error paths all read; it is saved in onSaveInstanceState so it survives
    // recreation.
    imageName = ImageUtils.getImageName(this) + ".jpg";
    Intent intent = new Intent(this, CameraActivity.class);
    intent.putExtra("imagename", imageName);
    startActivityForResult(intent, TAKEPIC_H5);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Keeps the pending photo name so init can restore it if the activity is rebuilt while the
    // camera is open.
    outState.putString("imageName", imageName);
    XLog.i("onSaveInstanceState---" + imageName, context);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Camera and album flows both end in ImageEditActivity under IMAGEEDIT_OK; a cancelled camera
    // returns nothing further.
    if (requestCode == TAKEPIC_H5) {
      if (resultCode == Activity.RESULT_OK) {//由camera回来
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("imageName", imageName);
        startActivityForResult(intent, IMAGEEDIT_OK);//由imageeditactivity
      }
    } else if (requestCode == SCAN_CODE) {
      if (data != null) {
        String url = data.getStringExtra("scan_result");
        boolean isscan = data.getBooleanExtra("isscan", false);
        String assetno;
        // When isscan is true the raw text is used; otherwise Utility.getScanCode extracts the
        // code from the scanned URL.
        if (isscan) {
          assetno = url;
        } else {
          assetno = Utility.getScanCode(url);
        }
        Message msg = handler.obtainMessage(SCAN_SUCCESS);
        msg.obj = assetno;
        msg.sendToTarget();
      }
    } else if (requestCode == IMAGEEDIT_OK) {//camera压缩
      // Only result code 10 from the editor counts as accepted; any other result deletes the
      // original image.
      if (resultCode == 10) {
        // The okCallback reply, if one is set, is sent before handleTakePic starts the normal
        // result or upload.
        if (!TextUtils.isEmpty(takePhotoOkCallback)) {
          takePhotoEditImageOkCallBack();
        }
        handleTakePic();
      } else {
        FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, this));
      }
    } else if (requestCode == OPEN_ABLUM) {//相册
      if (data != null) {
        // The picked image is copied into a new file under a fresh imageName at quality 100, so it
        // goes through the same editor and upload path as a camera photo.
        imageName = ImageUtils.getImageName(this) + ".jpg";
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // A null cursor, a missing DATA column or an empty result all give a null path, and the
        // method returns without further action.
        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        if (cursor != null) {
          cursor.close();
        }
        if (picturePath == null) {
          return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        BitmapUtils.saveJPGE_After(this.context, bitmap, imageName, 100);
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("imageName", imageName);
        startActivityForResult(intent, IMAGEEDIT_OK);//由imageeditactivity
      }
    } else if (requestCode == RECORDVIDEO_H5) {
      if (data != null) {
        // The recorder returns the file path under RECORD_VIDEO_OK; the upload outcome arrives at
        // uploadVideoSuccess or uploadVideoError.
        String recordVideoUrl = data.getStringExtra("RECORD_VIDEO_OK");
        presenter.uploadVideo(recordVideoUrl);

      }
    } else if (requestCode == ABLUM_VIDEO) {
      if (data != null) {
        Uri selectedVideo = data.getData();
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
        String videoPath = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        if (cursor != null) {
          cursor.close();
        }
        if (videoPath == null) {
          return;
        }
        presenter.uploadVideo(videoPath);
      }
    }
  }

  /**
   * 拍照后编辑图片回调
   */
  private void takePhotoEditImageOkCallBack() {
    // Builds the same bundle as the local-photo path, with code 2 and a timestamp, but sends it to
    // takePhotoOkCallback through TAKEPHOTO_EDITIMAGE_SUCCESS.
    try {
      String encodeCompress = FileUtil.encodeBase64FileToThum(imageName, this);
      long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, this));
      Message msg = handler.obtainMessage(TAKEPHOTO_EDITIMAGE_SUCCESS);
      long timeStamp = System.currentTimeMillis();
      Bundle bundle = new Bundle();
      bundle.putString("result", encodeCompress);
      bundle.putLong("fileSize", fileSize);
      bundle.putInt("code", 2);
      bundle.putLong("timeStamp", timeStamp);
      msg.obj = bundle;
      msg.sendToTarget();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 异步
  public void handleTakePic() {
    // 显示对话框
    handler.sendEmptyMessage(SHOW_DIALOG);
    // Encoding and network checks run on a worker thread; results reach the page only through
    // handler messages. For non-"1" types, when wifi_up is set and Wi-Fi is absent, or when there
    // is no network at all, the photo takes the offline path with error code 2.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          if (takePhotoType.equals("1")) {// 本地压缩-》base64
            String encodeCompress = FileUtil.encodeBase64FileToThum(imageName, H5Activity.this);
            long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, H5Activity.this));
            Message msg = handler.obtainMessage(TAKEPIC_SUCCESS);
            Bundle bundle = new Bundle();
            bundle.putString("result", encodeCompress);
            bundle.putLong("fileSize", fileSize);
            bundle.putInt("code", 2);
            msg.obj = bundle;
            msg.sendToTarget();
          } else {
            if (NetworkUtils.isAvailable(context)) {
              // 是否允许wifi上传
              boolean wifiFlag = sharedPrefs.getBoolean("wifi_up", false);
              if (wifiFlag) {
                if (!NetworkUtils.isWifi(context)) {
                  //非wifi拒绝上传
                  uploadImgForClientOnError(2);
                } else {
                  //wifi 上传
                  sendUploadToHandler();
                }
              } else {
                // 不开启wifi，手机网络上传
                sendUploadToHandler();
              }
            } else {
              // 离线保存并保存数据库
              uploadImgForClientOnError(2);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          // 隐藏对话框
          handler.sendEmptyMessage(HIDE_DIALOG);
        }
      }
    }).start();
  }

  private void sendUploadToHandler() {
    // 传送图片
    try {
      // Only the path is posted; the actual upload starts on the main thread in the TAKEPIC_UPLOAD
      // case.
      String imagePath = ImageUtils.getH5ImagePath(imageName, this);
      Message msg = handler.obtainMessage(TAKEPIC_UPLOAD);
      msg.obj = imagePath;
      msg.sendToTarget();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected H5Presenter createPresenter() {
    return new H5Presenter();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = false;
    // The back key is always consumed (true), so the activity is never closed by the default back
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        boolean isSdk = sharedPrefs.getBoolean("IS_SDK",false);
        // In SDK mode every back press goes straight to the page without double-press detection.
        if(isSdk){
          handler.sendEmptyMessage(ONE_CLICK);
        }else{
          mLastTime = mCurTime;
          mCurTime = System.currentTimeMillis();
          // Example: presses at 1000 ms and 1200 ms differ by 200 ms, so the ONE_CLICK queued for
          // 1310 ms is removed and the exit dialog opens. If the second press comes at 1400 ms,
          // each press sends its own ONE_CLICK. The first press always counts as single because
          // mCurTime starts at 0.
          if (mCurTime - mLastTime < 300) {
            mCurTime = 0;
            mLastTime = 0;
            handler.removeMessages(ONE_CLICK);
            handler.sendEmptyMessage(DOUBLE_CLICK);
          } else {
            handler.sendEmptyMessageDelayed(ONE_CLICK, 310);
          }

        }
      }
      flag = true;
    } else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }

  private void exit() {
    // Confirming notifies the page through onNativeGoBack and then finishes the activity; cancel
    // only closes the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.remind);
    builder.setMessage(R.string.dialog_suretoexit);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(ONKEYDOWN_SUCCESS);
        finish();
      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    XLog.i("H5onDestory");
    if (instance == this) {
      instance = null;
    }
    // Both receivers were registered in MSG_INIT_UI; the phone listener is stopped with
    // LISTEN_NONE and its references are cleared.
    unregisterReceiver(mConnectivityChanged);
    unregisterReceiver(wifiConnectivityChanged);
    if (myPhoneListener != null && telephonyManager != null) {
      telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
      myPhoneListener = null;
      telephonyManager = null;
    }
    if (uploadImageIntent != null) {
      stopService(uploadImageIntent);
    }
    // The GPS service is stopped only when init actually started it.
    if (isGPSOpen && gpsIntent != null) {
      stopService(gpsIntent);
    }
  }


  public void getPhoneState(Context context) {
    // Signal updates arrive on the main thread's listener and end in getNetworkState, which
    // decides whether to notify the page.
    telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
    //通过反射得到 level
    myPhoneListener = new PhoneStateListener() {
      @Override
      public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
      }

      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        Method m;
        try {
          // getLevel is looked up by reflection; if the lookup or the call fails, signalLevel
          // keeps its previous value.
          m = SignalStrength.class.getDeclaredMethod("getLevel");
          signalLevel = (int) m.invoke(signalStrength);
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        }
        asu = signalStrength.getGsmSignalStrength();
        // Standard GSM conversion from ASU to dBm: for example, asu 15 gives 15 * 2 - 113 = -83
        // dBm.
        gprsDbm = asu * 2 - 113;
        getNetworkState();
        super.onSignalStrengthsChanged(signalStrength);
      }
    };
    //开始监听
    telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  }

  /**
   * For each connection type, these flags record whether strong or weak was last reported. Weak
   * starts as true, so the first weak reading is not reported but the first strong one is.
   */
  private boolean mobileSignalStrongFlag = false;
  private boolean mobileSignalWeakFlag = true;
  private boolean wifiSignalStrongFlag = false;
  private boolean wifiSignalWeakFlag = true;

  public void getNetworkState() {
    // Used by the signal and Wi-Fi listeners; it notifies the page only when the strength state
    // changes.
    getNetworkState(false);
  }

  // 信号强弱变化时通知H5一次；always为true时（getWorkStatus）总是通知
  private void getNetworkState(boolean always) {
    // Example for mobile: the first strong reading finds mobileSignalStrongFlag false, sends
    // online and sets strong true and weak false. A second strong reading sends nothing, and a
    // later weak reading finds the weak flag false and sends offline.
    if (networkMode.equals("1")) {
      return;
    }
    boolean wifi = connectType.equals("WIFI");
    // Wi-Fi counts as strong when the RSSI is above Constant.DEFAULT_VALUE_WIFI; mobile counts as
    // strong when the level is at least Constant.DEFAULT_VALUE_MOBLIE.
    boolean strong = wifi ? wifiRssi > Constant.DEFAULT_VALUE_WIFI : signalLevel >= Constant.DEFAULT_VALUE_MOBLIE;
    boolean told = wifi ? (strong ? wifiSignalStrongFlag : wifiSignalWeakFlag) : (strong ? mobileSignalStrongFlag : mobileSignalWeakFlag);
    if (wifi) {
      wifiSignalStrongFlag = strong;
      wifiSignalWeakFlag = !strong;
    } else {
      mobileSignalStrongFlag = strong;
      mobileSignalWeakFlag = !strong;
    }
    if (always || !told) {
      handler.sendEmptyMessage(strong ? NETWORK_ONLINE : NETWORK_OFFLINE);
    }
  }

  private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        boolean conn = false;
        // Reads the NetworkInfo carried by the connectivity broadcast; a missing extra is treated
        // as disconnected with type -1.
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info != null && info.isConnected()) {
          conn = true;
        }
        int curType = info == null ? -1 : info.getType();
        if (info != null && info.getTypeName().equals("WIFI")) {
          connectType = "WIFI";
        } else {
          connectType = "MOBILE";
        }
        if (networkMode.equals("1")) {//脱网
          return;
        } else {//自动
          if (conn) {
            // On registration the current connected state arrives with lastType -1. This records
            // the type but sends nothing because isConnect is still true, so only a reconnect
            // after a disconnect notifies the page.
            if (lastType != curType) {
              lastType = curType;
              if (!isConnect) {
                handler.sendEmptyMessage(NETWORK_ONLINE);
                XLog.i("NETWORK_ONLINE网络" + isConnect);
              }
            }
          } else {
            handler.sendEmptyMessage(NETWORK_OFFLINE);
            XLog.i("NETWORK_OFFLINE网络" + isConnect);
            lastType = -1;
            isConnect = false;
          }
        }

      } catch (Exception e) {
      }
    }
  };

  int onlineNoticeCount = 0;

  // 转义后放入JS单引号字符串
  private static String escapeJsString(String value) {
    // The backslash is doubled first so the backslashes added for quotes and line breaks are not
    // doubled again; for example it's becomes it\'s.
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  private void receiveNfcResult() {
    RxBus.getDefault().toObservable(NFCResult.class).compose(this.<NFCResult>bind()).subscribe(new RxBusSubscriber<NFCResult>() {
      @Override
      public void receive(NFCResult nfcResult) {
        // NFC reads started from the scanner are answered like scans through scanCallback; reads
        // started by openNfc go to nfcCallback.
        if (nfcResult.isScanToOpenNfc()) {
          Message msg = handler.obtainMessage(SCAN_SUCCESS);
          msg.obj = nfcResult.getCode();
          msg.sendToTarget();
        } else {
          Message msg = handler.obtainMessage(NFC_SUCCESS);
          msg.obj = nfcResult.getCode();
          msg.sendToTarget();
        }
      }
    });
  }

  private void applyPermissions() {
    // Requests any missing storage, camera and audio permissions with code 2; when all are already
    // granted, the camera opens immediately.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //如果 API level 是大于等于 23(Android 6.0) 时
      List<String> permissionLists = new ArrayList<>();
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permissionLists.add(Manifest.permission.CAMERA);
      }
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      }
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        permissionLists.add(Manifest.permission.RECORD_AUDIO);
      }
      if (permissionLists.size() > 0) {
        //有1个权限没有通过，需要申请
        ActivityCompat.requestPermissions(this, permissionLists.toArray(new String[permissionLists.size()]), 2);
      } else {
        //有权限,可以做具体的其他操作
        nativeTakePhoto();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
    switch (requestCode) {
      case 1:
      case 2:
        // A single denied permission shows a toast and stops; an empty result array, which is what
        // a cancelled request gives, does nothing.
        if (grantResult.length > 0) {
          for (int grant : grantResult) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
              Toast.makeText(this, "权限被拒绝将无法调用相机", Toast.LENGTH_SHORT).show();
              return;
            }
          }
          // Code 1 came from the full takePhoto overload and reopens the media dialog with the
          // stored flags; code 2 opens the camera.
          if (requestCode == 1) {
            selectMedia(openAlbum, openRecordVideo, openVideoAlbum);
          } else {
            nativeTakePhoto();
          }
        }
        break;
    }
  }

  public void findview() {
    // Must run before any view is used; init calls it first, and btSave is needed by the test-mode
    // save button.
    webFramlayout = (FrameLayout) findViewById(R.id.web_framlayout);
    titlebar = (TitleBar) findViewById(R.id.titlebar);
    llSearch = (LinearLayout) findViewById(R.id.ll_search);
    edittextSearch = (EditText) findViewById(R.id.edittext_search);
    btSearch = (Button) findViewById(R.id.bt_search);
    btSave = (Button) findViewById(R.id.bt_save);
  }

  @Override
  public void isBackground(int switchType) {
    // The int is boxed into msg.obj so the handler can forward it on the main thread.
    Message msg = handler.obtainMessage(IS_BACKGROUND);
    msg.obj = switchType;
    msg.sendToTarget();
  }

  public class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // Network images are enabled once the page reports 100% progress.
      if (newProgress == 100) {
        webView.getSettings().setBlockNetworkImage(false);
      }
      super.onProgressChanged(view, newProgress);
    }
  }

  private BroadcastReceiver wifiConnectivityChanged = new BroadcastReceiver() {
    // Holds the context from the latest broadcast so getWifiInfo can reach WifiManager.
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
      mContext = context;
      getWifiInfo();
    }

    private void getWifiInfo() {
      WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = wifiManager.getConnectionInfo();
      // A null BSSID means the device is not associated with an access point, so the RSSI is
      // ignored and no notification is sent.
      if (info.getBSSID() != null) {
        wifiRssi = info.getRssi();
        // calculateSignalLevel with 4 levels maps the RSSI to a value from 0 to 3.
        wifiStrength = WifiManager.calculateSignalLevel(info.getRssi(), 4);
        getNetworkState();
      }
    }
  };

  /**
   * Save button of the test-mode URL bar; assigned in findview.
   */
  Button btSave;
}
