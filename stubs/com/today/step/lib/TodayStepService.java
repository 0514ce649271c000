// Replaces the step library com.today.step.lib (TodayStepCounter, not served): the foreground service
// that listens to the step counter sensor and answers today's steps through ISportStepInterface.
package com.today.step.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

public class TodayStepService extends Service {
    public static boolean sEnableStepCount = true;
    public static String sChannelName = "TodayStep";
    public static String sContentTitle;
    public static String sContentText;
    public static String sTicker;
    public static Bitmap sLargeIconBitmap;

    private static final String CHANNEL_ID = "today_step";
    private static final int NOTIFICATION_ID = 1000;

    private SensorManager mSensorManager;
    private TodayStepCounter mStepCounter;

    private final ISportStepInterface.Stub mBinder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return mStepCounter.getCurrentStep();
        }
    };

    public static void clearStep() {
        TodayStepCounter.sClearStep = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, sChannelName, NotificationManager.IMPORTANCE_LOW));
        startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(sContentTitle)
                .setContentText(sContentText)
                .setTicker(sTicker)
                .setLargeIcon(sLargeIconBitmap)
                .build());
        mStepCounter = new TodayStepCounter(TodayStepDBHelper.factory(this));
        if (sEnableStepCount) {
            mSensorManager = getSystemService(SensorManager.class);
            mSensorManager.registerListener(mStepCounter,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mStepCounter);
        }
        super.onDestroy();
    }
}
