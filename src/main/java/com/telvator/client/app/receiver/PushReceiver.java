/*
 * Handles push broadcasts: a custom message is parsed from its JSON extra into instance fields,
 * then a read receipt, a notification and a heartbeat are sent, while connection-change broadcasts
 * are only logged. Parsing fills the fields that the delayed sound runnables and startNotification
 * read later, so processCustomMessage must run before either of them. Notification sounds are
 * grouped through the shared counter FMApplication.messageSoundCount, which a one-second check
 * reads and a ten-second reset clears. The heartbeat response can send the user to the login
 * screen when the token is rejected.
 */
package com.telvator.client.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.telvator.client.app.R;
import com.telvator.client.app.application.FMApplication;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Created anew for each custom message, given its sound or vibration by the branches below,
	 * and built only in startNotification.
	 */
	private NotificationCompat.Builder notification;
	private NotificationManager notificationManager;

	private SharedPreferences defaultSharedPreferences;

	private Context context;
	/**
	 * Replaced by the JSON "receipt" value, which optString turns into an empty string when the
	 * key is absent.
	 */
	private String messageReceipt="false";//消息回执
	private String messageUrl="";//点击消息跳转的url
	private String messageId;
	private String messageType="";
	private String messageTitle;
	private String messageSubtitle;
	/**
	 * Read from the "lang" preference, default 0; only 0 and 2 get their own sound sets, and every
	 * other value uses the m_2 sound.
	 */
	private int language;
	/**
	 * A value of "1" picks the priority sound before the message type is checked; an empty value
	 * is turned into "-1".
	 */
	private String importance;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept so that startNotification and the heartbeat callback, which run after onReceive
		// returns, can still reach a context.
		this.context = context;
		defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		language = defaultSharedPreferences.getInt("lang", 0);
		Bundle bundle = intent.getExtras();

		// Only the custom-message action leads to a notification; the connection action just logs
		// its boolean extra.
		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			//处理自定义消息
			processCustomMessage(context, bundle);
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			XLog.i("[MyReceiver]" + intent.getAction() + " connected:" + connected, context);
		}
	}

	/**
	 * 消息回执
	 */
	private void messageReceipt() {
		// Posts the receipt to base_address_url plus "/uc/msg/receipt" on the io scheduler and
		// logs the outcome on the main thread; messageId must be digits only, which the caller
		// checks first.
		ApiFactory.getFactory().create(UserApi.class)
				.sendMessageReceipt(defaultSharedPreferences.getString("base_address_url", "")+ "/uc/msg/receipt",
						"XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId(), Long.parseLong(messageId))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseData>() {
					@Override
					public void onCompleted() {
						Log.e("PushReceiver","messageReceipt result："+"onCompleted");
					}

					@Override
					public void onError(Throwable e) {
						Log.e("PushReceiver","messageReceipt result："+"onError:"+e);
					}

					@Override
					public void onNext(BaseData baseData) {
						Log.e("PushReceiver","messageReceipt result："+"onNext:"+baseData.getMessage()+"---"+baseData.getStatus());
						if(baseData.getStatus().equals("401")||baseData.getStatus().equals("403")){
						}

					}
				});
	}

	// 解析推送消息并弹出通知
	private void processCustomMessage(Context context, Bundle bundle) {
		// The manager and builder are replaced on every message, so a sound set for an earlier
		// message is not kept.
		notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new NotificationCompat.Builder(context);

		String message = bundle.getString("cn.jpush.android.EXTRA");

		XLog.i("推送消息：" + message, context);

		// With an empty payload, or once parsing fails, the message fields keep the values they
		// already held, and a notification is still posted.
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);

				messageId = jsonObject.optString("id");//消息id
				messageType = jsonObject.optString("type");//消息type
				messageTitle = jsonObject.optString("title");//消息title
				messageSubtitle = jsonObject.optString("subTitle");//消息的第二标题
				String messageTs=jsonObject.optString("ts");//消息的时间
				messageReceipt=jsonObject.optString("receipt");//消息回执
				String url=jsonObject.optString("url");
				XLog.i(url);
				// A relative url gets the base address in front; with base B and url
				// "/d?t=#accessToken#" the result is B + "/d?t=" + token, and an url starting with
				// "http" is used as it is.
				if(!TextUtils.isEmpty(url)){
					if(url.startsWith("http")){
						if(url.contains("#accessToken#")){
							messageUrl=url.replace("#accessToken#",UserHelper.getToken());
						}else{
							messageUrl=url;
						}
					}else{
						if(url.contains("#accessToken#")){
							messageUrl=defaultSharedPreferences.getString("base_address_url", "")+url.replace("#accessToken#",UserHelper.getToken());
						}else{
							messageUrl=defaultSharedPreferences.getString("base_address_url", "")+url;
						}
					}

				}

				importance=jsonObject.optString("importance");

			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The receipt is sent only for a logged-in user and a non-empty, digits-only id.
		if(!TextUtils.isEmpty(UserHelper.getToken()) && !TextUtils.isEmpty(messageId) && TextUtils.isDigitsOnly(messageId)){
			messageReceipt();
		}

		// Vibration is off unless the preference is set, while sound below is on by default.
		if (defaultSharedPreferences.getBoolean("vibrate", false)) {
			notification.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// Each message adds one to the shared counter, and one second later a runnable decides the
		// sound. For example, three messages arriving within that second give a count of 3: the
		// first runnable plays the multi-message sound and sets the count to -100, and the other
		// two find it below 1 and post without choosing a sound.
		if (defaultSharedPreferences.getBoolean("sound", true)) {
			//  防止通知声音连着响很多次
			FMApplication.messageSoundCount++;



			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A count below 1 means this burst already had its sound, or was reset, so
					// only the notification is posted.
					if(FMApplication.messageSoundCount<1){
						//计数已清零或置负（铃声已响过）：只发通知，不再响铃
						startNotification();
						return;
					}
					// Language 0 matches the type against string resources, and language 2 matches
					// it against fixed traditional-Chinese labels.
					if(language==0){
						XLog.i(FMApplication.messageSoundCount + "messageSoundCount");

						// For a single message, importance "1" is checked first and then the type.
						// A stored "sound_new_url" preference replaces every built-in sound.
						if(FMApplication.messageSoundCount==1){
							if(TextUtils.isEmpty(importance)){
								importance="-1";
							}
							if(importance.equals("1")){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_1)));
							}else if(messageType.equalsIgnoreCase(context.getString(R.string.message_to_do))){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_4)));
							}else if(messageType.equalsIgnoreCase(context.getString(R.string.message_grab))){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_3)));
							}else if(messageType.equalsIgnoreCase(context.getString(R.string.message_notice))){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_2)));
							}else{
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_2)));
							}
							// Setting the count back to 0 lets the next message start a new count.
							FMApplication.messageSoundCount = 0;
							startNotification();
						}else if(FMApplication.messageSoundCount>1){
							notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_5_multi)));
							FMApplication.messageSoundCount = -100;
							startNotification();
						}
					}else if(language==2){
						if(FMApplication.messageSoundCount==1){
							if(TextUtils.isEmpty(importance)){
								importance="-1";
							}
							if(importance.equals("1")){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.w_1)));
							}else if(messageType.equalsIgnoreCase("待辦")){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.w_4)));
							}else if(messageType.equalsIgnoreCase("搶單")){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.w_3)));
							}else if(messageType.equalsIgnoreCase(context.getString(R.string.message_notice))){
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_2)));
							}else{
								notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_2)));
							}
							FMApplication.messageSoundCount = 0;
							startNotification();
						}else if(FMApplication.messageSoundCount>1){
							XLog.i(importance+"多个");
							notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.w_5_multi)));
							FMApplication.messageSoundCount = -100;
							startNotification();
						}
					}else{
						if(FMApplication.messageSoundCount==1){
							if(TextUtils.isEmpty(importance)){
								importance="-1";
							}
							notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_2)));
							FMApplication.messageSoundCount = 0;
							startNotification();
						}else if(FMApplication.messageSoundCount>1){
							notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url","android.resource://"+context.getPackageName()+"/"+R.raw.m_2)));
							FMApplication.messageSoundCount = -100;
							startNotification();
						}
					}
				}
			}, 1000 /*延时一秒*/);

			// Clears the counter ten seconds after each sounding message, so a later burst is
			// counted from zero.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FMApplication.messageSoundCount = 0;
				}
			}, 10000 /*延时十秒后重置 FMApplication.messageSoundCount ，让响铃次数重来计算*/);
		} else {
			// With sound turned off, the notification is posted at once and no counter is used.
			startNotification();
		}
		// A heartbeat follows every custom message, whatever the sound setting.
		sendHeartBeat();
	}

	/**
	 * Created when the receiver is built and bound to that thread's looper; the delayed runnables
	 * above run on it.
	 */
	Handler handler = new Handler();

	/**
	 * A click sends a broadcast to NotificationBroadcastReceiver carrying the id, receipt flag and
	 * resolved url; the type is shown as the title and the message title as the text.
	 */
	private void startNotification() {
		//发送消息至通知栏
		int requestCode = 1;
		Intent click = new Intent(context, NotificationBroadcastReceiver.class);
		click.setAction("notification_clicked");
		click.putExtra("messageId", messageId);
		click.putExtra("messageReceipt", messageReceipt);
		click.putExtra("messageUrl", messageUrl);
		// The pre-increment always gives 2, and FLAG_CANCEL_CURRENT cancels the earlier pending
		// intent with that code, so only the latest message's extras are delivered.
		PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context.getApplicationContext(), ++requestCode, click, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setAutoCancel(true)
				.setContentText(messageTitle)
				.setContentTitle(messageType)
				.setContentIntent(pendingIntentClick)
				.setSmallIcon(R.mipmap.icon);
		// Every notification uses id 1, so each new one replaces the previous entry in the tray.
		this.notificationManager.notify(1, notification.build());
	}

	/**  ---------- 心跳包 start ---------- */

	/**
	 * 发送心跳包
	 */
	private void sendHeartBeat() {
		// Sends the stored token to base_address_url plus "/uc/mobile/heartbeat", and any network
		// error is ignored.
		ApiFactory.getFactory().create(UserApi.class)
				.sendHeartBeat(

						defaultSharedPreferences.getString("base_address_url", "")
								+ "/uc/mobile/heartbeat", "XMLHttpRequest", UserHelper.getToken())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseData>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(BaseData baseData) {
						// A 401 or 403 status means the token was refused, so the login screen is
						// opened.
						if (baseData.getStatus().equals("401") || baseData.getStatus().equals("403")) {
							XLog.i("推送消息token过期");
							Utility.startLoginActivity(context);
						}
					}
				});

	}

	/**  ---------- 心跳包 end ---------- */

}
