/*
 * Exposes permission checks, notification, battery-optimization and auto-start settings, and step
 * counting to uni-app JS. Lifecycle callbacks from the host (resume, permission results, activity
 * results) go to the AppCheckerUtil and PermissionUtil singletons, the same objects the check
 * methods hand their listeners to. Step methods all delegate to the StepCounterManager singleton.
 * initStep first copies optional notification and enable settings into static fields of
 * TodayStepService, then starts the service through the manager.
 */
package com.velrotor.stepcounter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;
import com.velrotor.stepcounter.util.AppCheckerUtil;
import com.velrotor.stepcounter.util.AppStartupUtil;
import com.velrotor.stepcounter.util.ConvertUtil;
import com.velrotor.stepcounter.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class StepCounterModule extends UniModule {
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Each resume goes to the AppCheckerUtil singleton with the current context.
        AppCheckerUtil.getInstance().onResume(mUniSDKInstance.getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission request results go to the PermissionUtil singleton, which holds the listeners
        // registered by the check methods below.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to PermissionUtil in the same way.
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marked with uiThread = false so the boolean can be returned to JS directly instead of
     * through a callback.
     */
    @UniJSMethod(uiThread = false)
    public boolean grantedStepPermission() {
        return PermissionUtil.getInstance().grantedStepPermission(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void checkStepPermission(final UniJSCallback jsCallback) {
        // When the context is not an Activity nothing is requested and jsCallback never fires.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().checkStepPermission(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String msg) {
                    if (jsCallback != null) {
                        JSONObject data = new JSONObject();
                        // The JS side receives an object with a boolean result and a message
                        // string.
                        data.put("result", result);
                        data.put("msg", msg);
                        jsCallback.invoke(data);
                    }
                }
            });

        }
    }

    @UniJSMethod(uiThread = false)
    public boolean grantedStoragePermission() {
        return PermissionUtil.getInstance().grantedStoragePermission(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void checkStoragePermission(final UniJSCallback jsCallback) {
        // As with the step check, a non-Activity context leaves the callback uncalled.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().checkStoragePermission(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String msg) {
                    if (jsCallback != null) {
                        JSONObject data = new JSONObject();
                        data.put("result", result);
                        data.put("msg", msg);
                        jsCallback.invoke(data);
                    }
                }
            });

        }
    }

    @UniJSMethod
    public void checkPermission(final UniJSCallback jsCallback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            PermissionUtil.getInstance().checkStepPermission(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String msg) {
                    if (jsCallback != null) {
                        JSONObject data = new JSONObject();
                        data.put("result", result);
                        data.put("msg", msg);
                        jsCallback.invoke(data);
                    }
                }
            });

        }
    }

    @UniJSMethod(uiThread = false)
    public boolean areNotificationsEnabled() {
        return AppCheckerUtil.areNotificationsEnabled(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void openNotifySetting() {
        AppCheckerUtil.goNotifySetting(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void checkNotificationsEnabled(final UniJSCallback jsCallback) {
        AppCheckerUtil.getInstance().checkNotificationsEnabled(mUniSDKInstance.getContext(), new AppCheckerUtil.OnResultListener() {
            @Override
            public void onResult(boolean result) {
                if (jsCallback != null) {
                    // Unlike the permission checks, the callback gets a bare boolean rather than
                    // an object.
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public boolean isIgnoringBatteryOptimizations() {
        // Battery optimization (Doze) first appeared in Android 6.0 (API 23), so older devices
        // report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppCheckerUtil.isIgnoringBatteryOptimizations(mUniSDKInstance.getContext());
        } else {
            return true;
        }
    }

    @UniJSMethod
    public void requestIgnoreBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Does nothing below API 23.
            AppCheckerUtil.requestIgnoreBatteryOptimizations(mUniSDKInstance.getContext());
        }
    }

    @UniJSMethod
    public void checkIgnoringBatteryOptimizations(final UniJSCallback jsCallback) {
        AppCheckerUtil.getInstance().checkIgnoringBatteryOptimizations(mUniSDKInstance.getContext(), new AppCheckerUtil.OnResultListener() {
            @Override
            public void onResult(boolean result) {
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @UniJSMethod
    public void openSetting() {
        AppCheckerUtil.goSelfSetting(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void openAutoStartSetting(JSONObject params) {
        AppStartupUtil.openAutoStartSetting(mUniSDKInstance.getContext(), params);

    }

    @UniJSMethod
    public void initStep(JSONObject params) {
        // With null params, or for any key left out, the earlier static values on TodayStepService
        // stay in place.
        if (params != null) {
            if (params.containsKey("enable")) {
                TodayStepService.sEnableStepCount = params.getBooleanValue("enable");
            }
            if (params.containsKey("channelName")) {
                TodayStepService.sChannelName = params.getString("channelName");
            }
            if (params.containsKey("contentTitle")) {
                TodayStepService.sContentTitle = params.getString("contentTitle");
            }
            if (params.containsKey("contentText")) {
                TodayStepService.sContentText = params.getString("contentText");
            }
            if (params.containsKey("ticker")) {
                TodayStepService.sTicker = params.getString("ticker");
            }
            if (params.containsKey("largeIcon")) {
                String base64 = params.getString("largeIcon");
                // largeIcon arrives as a Base64 string and is converted into the notification
                // bitmap.
                TodayStepService.sLargeIconBitmap = ConvertUtil.convertToBitmap(base64);
            }
        }
        // Settings are written before this call so they are already in place when the manager
        // starts the service.
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).initStep(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void setStepCallback(UniJSCallback callback) {
        // The callback is kept alive and receives every change found by the poll.
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).setStepCounterCallback(callback);
    }

    @UniJSMethod
    public void startStepCounter() {
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).startStepCounter();
    }

    @UniJSMethod
    public void stopStepCounter() {
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).stopStepCounter();
    }

    @UniJSMethod
    public void queryStepCounter(UniJSCallback callback) {
        // Besides returning data here, the manager also pushes it to the callback set with
        // setStepCallback.
        JSONObject data = StepCounterManager.getInstance(mUniSDKInstance.getContext()).queryStepCounter();
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void clearStepNumber() {
        // clearStepNumber and clearStep run the same call.
        TodayStepService.clearStep();
    }

    @UniJSMethod
    public void clearStep() {
        TodayStepService.clearStep();
    }

    @UniJSMethod
    public void queryCurrentStep(UniJSCallback callback) {
        // Same path as queryStepCounter.
        JSONObject data = StepCounterManager.getInstance(mUniSDKInstance.getContext()).queryStepCounter();
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void queryStepByDate(String date, UniJSCallback callback) {
        // The date string goes to the stored-step helper unchanged.
        JSONObject data = StepCounterManager.getInstance(mUniSDKInstance.getContext()).queryStepByDate(date);
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void destroyStep() {
        // Stops polling, then stops and unbinds the service if initStep had started it.
        StepCounterManager.getInstance(mUniSDKInstance.getContext()).destroyStep(mUniSDKInstance.getContext());
    }


}
