/*
 * Runs the plug-in through one session and prints each answer instead of asserting. The session
 * covers a granted permission request, the service started with a custom notification, and three
 * readings reported through the step callback. It then runs the queries before and after
 * clearStep, and ends with destroyStep.
 */
package com.velrotor.stepcounter;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the plug-in as the host does and calls it as a page would: mvn test -Dtest=StepCounterExample */
@RunWith(RobolectricTestRunner.class)
public class StepCounterExample {
    @Test
    public void run() throws Exception {
        PluginHost host = new PluginHost();
        StepCounterModule module = host.module;
        PluginHost.Answers answers = new PluginHost.Answers();

        module.checkStepPermission(answers);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        // Granting in the shadow application before the result is handed over makes the module's
        // own permission check agree with the granted result.
        shadowOf(host.application).grantPermissions(request.requestedPermissions);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("checkStepPermission -> " + answers.list);

        host.initStep(JSONObject.parseObject("{channelName: '步数', contentTitle: '今日步数', contentText: '计步中'}"));
        System.out.println("notification " + shadowOf(host.service.get()).getLastForegroundNotification().extras);
        PluginHost.Answers steps = new PluginHost.Answers();
        module.setStepCallback(steps);
        for (int reading : new int[]{5000, 5012, 5030}) {
            host.reading(reading);
            System.out.println("reading " + reading + ", setStepCallback -> " + steps.list);
        }
        // Drops the permission answer, so the next printout holds only the query results.
        answers.list.clear();
        module.queryStepCounter(answers);
        module.queryStepByDate(PluginHost.today(), answers);
        module.clearStep();
        module.queryCurrentStep(answers);
        host.reading(5040, 5048);
        module.queryCurrentStep(answers);
        System.out.println("queryStepCounter, queryStepByDate(today), clearStep, 2 readings -> " + answers.list);

        module.destroyStep();
        host.service.destroy();
        // This reading comes after destroyStep and the service's destruction. The last printout
        // shows whether it still reached the step callback.
        host.reading(5060);
        System.out.println("destroyStep; setStepCallback answered in all " + steps.list);
    }
}
