/*
 * Checks whether the app may post notifications and whether it is exempt from battery
 * optimization, and opens the matching system settings pages. When the setting is already on, each
 * check answers its listener at once. Otherwise the check keeps the listener on the singleton and
 * opens the page. The caller must then call onResume on the same instance when its page comes back
 * to the foreground, which answers the kept listener with the current state. Every page goes
 * through startActivity.
 */
package com.velrotor.stepcounter.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 通知、电池优化检查与系统设置页跳转
 */
public class AppCheckerUtil {
	private static AppCheckerUtil instance;
	private OnResultListener mNotifyListener;
	private OnResultListener mBatteryListener;

	private AppCheckerUtil() {
	}

	/**
	 * Creates the single instance on first use. The pending listeners live on it, so check calls
	 * and onResume must use the same instance.
	 */
	public static AppCheckerUtil getInstance() {
		if (instance == null) {
			synchronized (AppCheckerUtil.class) {
				if (instance == null) {
					instance = new AppCheckerUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 是否开启通知
	 */
	public static boolean areNotificationsEnabled(Context context) {
		return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
	}

	/**
	 * 打开本应用的通知设置页
	 */
	public static void goNotifySetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		startActivity(context, intent);
	}

	/**
	 * 检查通知：已开启则立即返回，否则打开设置页，回到页面时返回结果
	 */
	public void checkNotificationsEnabled(Context context, OnResultListener listener) {
		if (areNotificationsEnabled(context)) {
			listener.onResult(true);
		} else {
			// Only one pending notification listener is kept. A second check before onResume
			// replaces the first, which then gets no answer.
			mNotifyListener = listener;
			goNotifySetting(context);
		}
	}

	/**
	 * 是否已忽略电池优化
	 */
	public static boolean isIgnoringBatteryOptimizations(Context context) {
		return context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName());
	}

	/**
	 * 请求忽略电池优化
	 */
	public static void requestIgnoreBatteryOptimizations(Context context) {
		startActivity(context, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
				Uri.parse("package:" + context.getPackageName())));
	}

	/**
	 * 检查电池优化：已忽略则立即返回，否则发起请求，回到页面时返回结果
	 */
	public void checkIgnoringBatteryOptimizations(Context context, OnResultListener listener) {
		if (isIgnoringBatteryOptimizations(context)) {
			listener.onResult(true);
		} else {
			mBatteryListener = listener;
			requestIgnoreBatteryOptimizations(context);
		}
	}

	/**
	 * 打开本应用详情页
	 */
	public static void goSelfSetting(Context context) {
		startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName())));
	}

	/**
	 * 页面回到前台时返回等待中的检查结果
	 */
	public void onResume(Context context) {
		if (mNotifyListener != null) {
			// The field is cleared before answering. A second onResume then does not answer again,
			// and a new check started from inside the listener keeps its own listener.
			OnResultListener listener = mNotifyListener;
			mNotifyListener = null;
			listener.onResult(areNotificationsEnabled(context));
		}
		if (mBatteryListener != null) {
			OnResultListener listener = mBatteryListener;
			mBatteryListener = null;
			listener.onResult(isIgnoringBatteryOptimizations(context));
		}
	}

	static void startActivity(Context context, Intent intent) {
		// Android does not start an activity from a non-Activity context, such as an Application,
		// without a new-task flag. With this flag any context can open these pages.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public interface OnResultListener {
		void onResult(boolean result);
	}
}
