/*
 * Registers the device with JPush under the current user id as alias and tags it with the server
 * address and build value from preferences. startPush must be called first: it stores the context,
 * preferences and logger, then initJPush starts the SDK, resumes a stopped push service, creates
 * the result callback and posts a MSG_SET_ALIAS message. The handler turns the message bundle into
 * a tag set and calls setAliasAndTags. On result code 6002 the callback posts the message again
 * after 20 seconds with values read fresh from preferences.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class JpushUtils {
    private FMCLog logger;
    public SharedPreferences sharedPrefs;
    private Context context;
    public static final int MSG_SET_ALIAS = 3;

    public void startPush(Context context) {
        this.context = context;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        logger = FMCLog.getInstance(context);

        initJPush();
    }

    private void initJPush() {
        JPushInterface.init(context);
        // Push may have been stopped earlier; it is resumed so registration takes effect.
        if (JPushInterface.isPushStopped(context.getApplicationContext())) {
            JPushInterface.resumePush(context.getApplicationContext());
        }

        // The callback is assigned before the first message is posted, so the handler always
        // passes a non-null callback.
        callback = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs = "";
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        logger.info("MainActivity", logs);
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 20s.";
                        logger.info("MainActivity", logs);
                        // The retry delay is 20 * 1000 = 20000 ms, and the bundle is rebuilt so
                        // changed preferences are picked up.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, getJPushBundle()), 20 * 1000);
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        break;
                }

                logger.info("MainActivity", logs);
                XLog.i("-------------JPUSH CODE = " + code, context);
            }
        };

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, getJPushBundle()));
    }

    private Bundle getJPushBundle() {
        Bundle bundle = new Bundle();
        // The alias comes from UserHelper.getUserId() when the bundle is built, not when the
        // message is handled.
        bundle.putString("alias", UserHelper.getUserId());
        XLog.i("地址" + sharedPrefs.getString("base_address_url", ""));
        bundle.putString("address", sharedPrefs.getString("base_address_url", ""));
        // The bundle key "build" carries the preference "buid", which defaults to an empty string.
        bundle.putString("build", sharedPrefs.getString("buid", ""));
        return bundle;
    }

    StringBuffer sb_ = new StringBuffer();
    private TagAliasCallback callback;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this object, so
     * that thread needs a Looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Bundle bundle = (Bundle) msg.obj;
                    String alias = bundle.getString("alias");
                    String address = bundle.getString("address");
                    String buid = bundle.getString("build");

                    Set<String> set = new HashSet<>();
                    if (!TextUtils.isEmpty(address) && address.length() < 40) {//极光标签格式问题
                        address = address.replace("/", "|").replace(":", "=");
                        set.add(address);
                    }
                    // Hyphens become underscores, so "a-b" is tagged "a_b". An empty value is
                    // still added as a tag.
                    if (buid.contains("-")) {
                        set.add(buid.replace("-", "_"));
                    }else {
                        set.add(buid);
                    }
                    XLog.i("Set alias in handler.alias=" + alias + "账号:" + UserHelper.getUserName() + ",tag = " + set.toString(), context);
                    JPushInterface.setAliasAndTags(context.getApplicationContext(), alias, set, callback);
                    break;
            }
        }
    };
}
