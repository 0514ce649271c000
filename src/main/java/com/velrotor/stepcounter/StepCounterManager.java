/*
 * Runs the step service and relays its counts to uni-app JS. initStep starts and binds
 * TodayStepService, and the binding fills mSportStepInterface through mServiceConnection some time
 * later. Meanwhile a self-rescheduling Handler polls that interface and pushes each changed count,
 * with derived distance and calorie, to the kept-alive JS callback. queryStepCounter reads on
 * demand and shares mNumberOfSteps with the poll, so a value it has already reported is not pushed
 * again. queryStepByDate reads stored history from the DB helper instead of the service.
 */
package com.velrotor.stepcounter;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.ITodayStepDBHelper;
import com.today.step.lib.TodayStepCounter;
import com.today.step.lib.TodayStepDBHelper;
import com.today.step.lib.TodayStepManager;
import com.today.step.lib.TodayStepService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class StepCounterManager {
    public static Application sApplication;

    /**
     * Makes initStep a no-op until destroyStep resets it, so the service is started and bound at
     * most once per start/destroy pair.
     */
    private boolean isServiceStarted = false;

    /**
     * Delay in milliseconds between two polls of the service.
     */
    private long TIME_INTERVAL_REFRESH = 500;
    private static final int REFRESH_STEP_WHAT = 0;

    private static StepCounterManager instance = null;

    private ISportStepInterface mSportStepInterface = null;
    private UniJSCallback mStepCounterCallback = null;
    /**
     * Last count reported to JS, written by both the poll and queryStepCounter.
     */
    private int mNumberOfSteps = 0;

    private ITodayStepDBHelper mTodayStepDBHelper = null;

    private StepCounterManager(Context context) {
        mTodayStepDBHelper = TodayStepDBHelper.factory(context);
    }

    /**
     * Only the first caller's context reaches the constructor; contexts passed by later calls are
     * ignored here.
     */
    public static StepCounterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StepCounterManager.class) {
                if (instance == null) {
                    instance = new StepCounterManager(context);
                }
            }
        }
        return instance;
    }

    public void initStep(Context context) {
        if (isServiceStarted) {
            return;
        }

        TodayStepManager.startTodayStepService(sApplication);

        Intent intent = new Intent(context, TodayStepService.class);
        context.startService(intent);
        // Binding is asynchronous, so mSportStepInterface stays null until onServiceConnected
        // runs, and early polls skip reading.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Starts the poll right away; it keeps rescheduling itself even before the service is
        // connected.
        startStepCounter();

        isServiceStarted = true;
    }

    public void destroyStep(Context context) {
        // Called before the flag check so a running poll stops even when the service was never
        // started by this object.
        stopStepCounter();
        if (isServiceStarted) {
            Intent intent = new Intent(context, TodayStepService.class);
            context.stopService(intent);
            context.unbindService(mServiceConnection);
            stopStepCounter();
            isServiceStarted = false;
        }
    }

    public void startStepCounter() {
        mDelayHandler.sendEmptyMessage(REFRESH_STEP_WHAT);
    }

    public void stopStepCounter() {
        mDelayHandler.removeMessages(REFRESH_STEP_WHAT);
    }

    public void setStepCounterCallback(UniJSCallback callback) {
        mStepCounterCallback = callback;
    }

    /**
     * Returns an empty object while the service is not connected. Otherwise it reports 0 while
     * TodayStepCounter.sClearStep is set, also pushes the data to the step callback, and stores
     * the count so the next poll sees no change.
     */
    public JSONObject queryStepCounter() {
        JSONObject data = new JSONObject();
        if (mSportStepInterface != null) {
            try {
                if (TodayStepCounter.sClearStep) {
                    mNumberOfSteps = 0;
                } else {
                    mNumberOfSteps = mSportStepInterface.getCurrentTimeSportStep();
                }
                data.put("numberOfSteps", mNumberOfSteps);
                data.put("distance", getDistanceByStep(mNumberOfSteps));
                data.put("calorie", getCalorieByStep(mNumberOfSteps));

                if (mStepCounterCallback != null) {
                    mStepCounterCallback.invokeAndKeepAlive(data);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Falls back to zero steps, distance and calorie when no DB helper exists; the date string
     * goes to the helper unchanged.
     */
    public JSONObject queryStepByDate(String date) {
        long step = 0;
        if (mTodayStepDBHelper != null) {
            step = mTodayStepDBHelper.getStepBydate(date);
        }
        JSONObject data = new JSONObject();
        data.put("numberOfSteps", step);
        data.put("distance", getDistanceByStep(step));
        data.put("calorie", getCalorieByStep(step));
        return data;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the AIDL interface the poll and queries read from.
            mSportStepInterface = ISportStepInterface.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSportStepInterface = null;
        }
    };

    /**
     * The no-argument Handler uses the Looper of the thread that builds the singleton, and
     * handleMessage runs there.
     */
    private Handler mDelayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_STEP_WHAT: {
                    //每隔TIME_INTERVAL_REFRESH毫秒获取一次
                    if (null != mSportStepInterface) {
                        int step = 0;
                        try {
                            // While a clear is pending the poll treats the count as 0; a
                            // RemoteException also leaves step at 0.
                            if (!TodayStepCounter.sClearStep) {
                                step = mSportStepInterface.getCurrentTimeSportStep();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Sends only on change: if 120 was last reported and 120 is read, nothing
                        // is sent; reading 125 sends 125 and stores it.
                        if (mNumberOfSteps != step) {
                            if (mStepCounterCallback != null) {
                                JSONObject data = new JSONObject();
                                data.put("numberOfSteps", step);
                                data.put("distance", getDistanceByStep(step));
                                data.put("calorie", getCalorieByStep(step));

                                mStepCounterCallback.invokeAndKeepAlive(data);
                            }
                            mNumberOfSteps = step;
                        }
                    }
                    // Reschedules whether or not the service is connected, so polling continues
                    // until stopStepCounter removes the pending message.
                    mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
                }
                break;
            }
        }
    };

    private float getCalorieByStep(long step) {
        // 体重
        float weight = 60;
        // 卡路里
        float calorie = step * 0.6f / 1000 * weight * 1.036f;
        return calorie;
    }

    private float getDistanceByStep(long step) {
        //米数 = 步数 * 步幅系数
        return step * 0.6f;
    }
}
