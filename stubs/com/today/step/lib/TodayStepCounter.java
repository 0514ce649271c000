// Replaces the step library com.today.step.lib (TodayStepCounter, not served): turns the step counter
// sensor's readings (steps since the phone started) into today's steps and stores them by date.
package com.today.step.lib;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayStepCounter implements SensorEventListener {
    /** set by TodayStepService.clearStep(): the next reading starts today's count at 0 */
    public static boolean sClearStep = false;

    private final TodayStepDBHelper mDBHelper;
    private String mDate;
    private int mStep;
    private int mBase;
    private int mLastReading = Integer.MAX_VALUE;

    public TodayStepCounter(TodayStepDBHelper dbHelper) {
        mDBHelper = dbHelper;
        mDate = today();
        mStep = (int) dbHelper.getStepBydate(mDate);
    }

    public int getCurrentStep() {
        return mStep;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int reading = (int) event.values[0];
        String date = today();
        if (sClearStep || !date.equals(mDate)) {
            sClearStep = false;
            mBase = reading;
        } else if (reading < mLastReading) {
            // the first reading, or the phone restarted: carry on from the count we have
            mBase = reading - mStep;
        }
        mDate = date;
        mLastReading = reading;
        mStep = reading - mBase;
        mDBHelper.saveStep(mDate, mStep);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
