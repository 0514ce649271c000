/*
 * Shared singleton that checks and requests the activity-recognition and storage permissions and
 * reports each outcome through an OnPermissionListener. The check methods either call the listener
 * at once with true, or store it and start a system request under one request code; the host
 * Activity must then forward onRequestPermissionsResult and onActivityResult here for the stored
 * listener to fire. Only one pending listener is held, so a newer request replaces an earlier one.
 * From API 30 storage goes through the all-files-access settings screen; below that it uses the
 * runtime read and write permissions.
 */
package com.velrotor.stepcounter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具
 */
public class PermissionUtil {
	/**
	 * Used both for runtime permission requests and for the settings screen, so the two result
	 * callbacks tell them apart by API level, not by code.
	 */
	private static final int PERMISSION_REQ_ID = 38;

	private static PermissionUtil instance;
	/**
	 * Listener of the latest request that is waiting for a system result.
	 */
	private OnPermissionListener mPermissionListener;
	private PermissionUtil() {
	}
	public static PermissionUtil getInstance() {
		if (instance == null) {
			synchronized (PermissionUtil.class) {
				if (instance == null) {
					instance = new PermissionUtil();
				}
			}
		}
		return instance;
	}

	public boolean grantedStepPermission(Context context) {
		// Below API 29 no check is made and true is returned.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
				ActivityCompat.checkSelfPermission(context, "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
	}

	public void checkStepPermission(Activity activity, OnPermissionListener listener) {
		// A null activity skips the request and falls through to report success.
		if(activity != null) {
			List<String> needRequests = new ArrayList<>();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
					needRequests.add("android.permission.ACTIVITY_RECOGNITION");
				}
			}
			// When nothing is missing, control falls through to call the listener synchronously
			// with true.
			if (needRequests.size() > 0) {
				this.mPermissionListener = listener;
				ActivityCompat.requestPermissions(activity, needRequests.toArray(new String[0]), PERMISSION_REQ_ID);
				return;
			}
		}
		if(listener != null){
			listener.onCompleted(true, "");
		}
	}

	/**
	 * 是否有存储权限
	 */
	public boolean grantedStoragePermission(Context context) {
		boolean granted;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			granted = Environment.isExternalStorageManager();
		}else{
			granted = ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(context,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		return granted;
	}

	/**
	 * 检查存储权限
	 */
	public void checkStoragePermission(Activity activity, OnPermissionListener listener) {
		// From API 30 the outcome arrives through onActivityResult rather than
		// onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			// 给予 管理所有文件 权限
			if(!Environment.isExternalStorageManager()){
				this.mPermissionListener = listener;
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.parse("package:" + activity.getPackageName()));
				activity.startActivityForResult(intent, PERMISSION_REQ_ID);
			}else if(listener != null){
				listener.onCompleted(true, "");
			}
		} else {
			if (activity != null) {
				List<String> needRequests = new ArrayList<>();
				if (ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					needRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					needRequests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				}

				if (needRequests.size() > 0) {
					this.mPermissionListener = listener;
					ActivityCompat.requestPermissions(activity,
							needRequests.toArray(new String[0]),
							PERMISSION_REQ_ID);
					return;
				}
			}
			if(listener != null){
				// Success here carries the message "already", unlike the empty message on other
				// success paths.
				listener.onCompleted(true, "already");
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The outcome is read again from the current all-files-access state instead of from
		// resultCode.
		if(requestCode == PERMISSION_REQ_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			if(Environment.isExternalStorageManager()){
				if (mPermissionListener != null ){
					mPermissionListener.onCompleted(true, "");
				}
			}else if (mPermissionListener != null) {
				mPermissionListener.onCompleted(false, "存储权限获取失败");
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array leaves the listener uncalled.
		if(requestCode == PERMISSION_REQ_ID && grantResults != null && grantResults.length > 0){
			boolean completed = true;
			// Only the first denial is reported; for example, WRITE granted and READ denied gives
			// one call of onCompleted(false, read-denied message).
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					completed = false;
					if (this.mPermissionListener != null) {
						this.mPermissionListener.onCompleted(false, getPermissionMsg(permissions[i]));
					}
					break;
				}
			}

			if (completed && mPermissionListener != null) {
				mPermissionListener.onCompleted(true, "");
			}
		}
	}

	/**
	 * Permissions not listed here, including ACTIVITY_RECOGNITION, map to an empty message.
	 */
	private String getPermissionMsg(String permission) {
		if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return "存储卡写权限被禁止啦！";
		} else if (permission.equals(Manifest.permission.CAMERA)) {
			return "相机权限被禁止啦！";
		} else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
			return "麦克风权限被禁止啦！";
		} else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return "存储卡读权限被禁止啦！";
		} else {
			return "";
		}
	}



	/**
	 * The message is empty or "already" when granted, and a user-facing reason or an empty string
	 * when denied.
	 */
	public interface OnPermissionListener {
		void onCompleted(boolean granted, String msg);
	}

}
