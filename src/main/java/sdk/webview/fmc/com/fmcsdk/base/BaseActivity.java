/*
 * Abstract MVP base activity that wires each screen to its presenter. onCreate sets the subclass
 * layout, registers with AppManager, reads the "standard" flag and "lang" index from default
 * SharedPreferences and switches language, then creates the presenter and hands it this view, the
 * logger and the prefs before calling init, so init sees a ready presenter and loading dialog.
 * Later lifecycle callbacks forward to the presenter when one exists, and onDestroy detaches it
 * and passes the activity to AppManager.finishActivity. A static isActive flag, shared by all
 * subclasses, marks foreground and background switches, which are reported through isBackground
 * when standard is true.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.List;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.util.FMCLog;
import sdk.webview.fmc.com.fmcsdk.util.Language;
import sdk.webview.fmc.com.fmcsdk.view.FMCProgressDialog;

/**
 * - Description:
 * -     基类，MVP模式，V为view，T为presenter，每个activity都必须有其相对应的view和presenter接口
 */
public abstract class BaseActivity<V extends BaseView,T extends BasePresenter<V>> extends RxAppCompatActivity implements BaseView{
	/**
	 * Null when createPresenter returns null, so each lifecycle forward checks it first.
	 */
	protected T presenter;
	private FMCProgressDialog loadingDialog;
	/**
	 * Static, so one value spans every activity; it is set on the first resume and cleared in
	 * onStop when the process is no longer foreground.
	 */
	public static boolean isActive = false;
	public Context context;
	public FMCLog logger;
	public SharedPreferences sharedPrefs;
	public boolean standard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		AppManager.getAppManager().addActivity(this);
		context=this;
		// recoveryData does nothing here; an override restores state before the presenter is
		// created.
		if (savedInstanceState != null) {
			recoveryData(this,savedInstanceState);
		}
		//Activity切换时使用滑动动画
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		standard = sharedPrefs.getBoolean("standard", false);
		logger = FMCLog.getInstance(this);
		// Defaults to index 0 when no "lang" preference is saved.
		final int languagePos = sharedPrefs.getInt("lang",0);
		Language.switchLanguage(context, Language.getLocal(languagePos));
		presenter=createPresenter();
		if (presenter!=null){
			presenter.attachView(this,logger);
			presenter.setSharedPrefs(sharedPrefs);
		}
		//初始化loading对话框
		loadingDialog = new FMCProgressDialog(this);
		init(savedInstanceState);
	}

	protected abstract int getLayoutId();

	protected abstract T createPresenter();

	protected abstract void init(Bundle savedInstanceState);

	@Override
	public Context getViewContext(){
		return this;
	}

	public String getText(TextView textView) {
		return textView.getText().toString().trim();
	}
	@Override
	public void showLoading() {loadingDialog.show();}

	@Override
	public void hideLoading() {loadingDialog.dismiss();}

	@Override
	public void showEmptyHint() {
	}

	@Override
	public void hideEmptyHint() {

	}

	@Override
	public void ToastMessage(String msg){
		Toast mToast=Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setText(msg);
		mToast.show();
	}
	@Override
	public void ToastMessage(int msg){
		// setText(int) treats msg as a string resource id, not as a number to display.
		Toast mToast=Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setText(msg);
		mToast.show();
	}
	public void toast(String msg){
		Toast mToast=Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mToast.setText(msg);
		mToast.show();
	}
	public void recoveryData(Context context,Bundle saveBundle){
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppManager.getAppManager().addCacheActivity(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (presenter!=null){
			presenter.onViewStart();
		}
	}
	@Override
	protected void onResume() {
		// Returning from another app, the prior onStop cleared isActive, so this first resume sets
		// it and, if standard is true, calls isBackground(0); moving between this app's own
		// activities leaves it true and skips the call.
		if(!isActive){
			isActive = true;
			if(standard){
				isBackground(0);
			}
		}
		super.onResume();
		if (presenter!=null){
			presenter.onViewResume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (presenter!=null){
			presenter.onViewPause();
		}
	}
	@Override
	protected void onStop() {
		// Checked before super.onStop; with no process named after the package at
		// IMPORTANCE_FOREGROUND, the app counts as backgrounded.
		if(!isAppOnForeground()){
			isActive = false;
			if(standard){
				String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
				ToastMessage(appName+"正在后台运行");
				isBackground(1);
			}
		}
		super.onStop();
		if (presenter!=null){
			presenter.onViewStop();
		}
	}
	@Override
	public void finish() {
		super.finish();
		//Activity切换时使用滑动动画
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter!=null){
			presenter.detachView();
		}
		presenter=null;
		AppManager.getAppManager().finishActivity(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Observable.Transformer<T, T> bind() {
		// RxLifecycle's bindToLifecycle ends a composed observable at the lifecycle event opposite
		// to the one it was subscribed in.
		return bindToLifecycle();
	}

	/**
	 *
	 * @type:1 应用退到后台
	 * @type:0 从后台回到前台
	 */
	public void isBackground(int type){}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		boolean result = false;
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses may return null, and that case counts as not foreground.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}
}
