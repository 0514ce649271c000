/*
 * Opens the phone maker's auto-start management page. The page comes from a table keyed by
 * lower-cased Build.MANUFACTURER, or from packageName and className in params, which win over the
 * table. When no page is known, or starting it throws, the app's own details page opens instead.
 */
package com.velrotor.stepcounter.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 自启动管理页跳转
 */
public class AppStartupUtil {
	/**
	 * 各厂商的自启动管理页：厂商 -> {包名, 类名}
	 */
	private static final Map<String, String[]> AUTO_START_PAGES = new HashMap<>();

	static {
		AUTO_START_PAGES.put("xiaomi", new String[]{"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"});
		AUTO_START_PAGES.put("huawei", new String[]{"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"});
		AUTO_START_PAGES.put("honor", new String[]{"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"});
		AUTO_START_PAGES.put("oppo", new String[]{"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"});
		AUTO_START_PAGES.put("vivo", new String[]{"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"});
		AUTO_START_PAGES.put("meizu", new String[]{"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"});
		AUTO_START_PAGES.put("samsung", new String[]{"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"});
	}

	/**
	 * 打开自启动管理页：params 带 packageName 与 className 时打开该页，否则按厂商打开；打不开时打开本应用详情页
	 */
	public static void openAutoStartSetting(Context context, JSONObject params) {
		// Lower-casing with Locale.ROOT lets "Xiaomi" or "HUAWEI" match the keys whatever the
		// device locale is. A maker not in the table gives null.
		String[] page = AUTO_START_PAGES.get(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
		// Both keys must be present. With only one of them, the table entry or the fallback is
		// used.
		if (params != null && params.containsKey("packageName") && params.containsKey("className")) {
			page = new String[]{params.getString("packageName"), params.getString("className")};
		}
		if (page != null) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(page[0], page[1]));
				AppCheckerUtil.startActivity(context, intent);
				// Returning here keeps the details page from also opening after a successful
				// start.
				return;
			} catch (Exception e) {
				// 该页不存在或不可打开
				e.printStackTrace();
			}
		}
		AppCheckerUtil.goSelfSetting(context);
	}
}
