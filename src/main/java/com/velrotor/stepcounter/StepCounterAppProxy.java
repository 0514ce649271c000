/*
 * Stores the host Application in StepCounterManager.sApplication at process start, where initStep
 * later passes it to TodayStepManager.
 */
package com.velrotor.stepcounter;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class StepCounterAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        StepCounterManager.sApplication = application;
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
