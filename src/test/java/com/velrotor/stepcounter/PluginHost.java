/*
 * Plays the uni-app host and the Android system around the step counter plug-in. The constructor
 * resets static state and registers a fake step counter sensor. It then loads the hook class and
 * module class declared in the dcloud_uniplugins.json asset, runs the hook with the application
 * and gives the module an instance bound to a started activity. Call initStep before reading,
 * because the service it creates is what listens to the sensor.
 */
package com.velrotor.stepcounter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepCounter;
import com.today.step.lib.TodayStepService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

/** Does the uni-app host's part and Android's (service binding, step sensor) for the example and the tests. */
class PluginHost {
    final Application application = RuntimeEnvironment.getApplication();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Sensor sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build();
    final StepCounterModule module;
    ServiceController<TodayStepService> service;

    PluginHost() throws Exception {
        // static state left by the tests before
        Field manager = StepCounterManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // An earlier test's enable: false or clearStep may have left these switches changed.
        TodayStepService.sEnableStepCount = true;
        TodayStepCounter.sClearStep = false;
        shadowOf(application.getSystemService(SensorManager.class)).addSensor(sensor);

        JSONObject plugin;
        try (InputStream in = application.getAssets().open("dcloud_uniplugins.json")) {
            // Only the first native plugin and its first module entry are used, so the order in
            // the asset decides which classes load.
            plugin = JSON.parseObject(new String(in.readAllBytes())).getJSONArray("nativePlugins").getJSONObject(0);
        }
        ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance()).onCreate(application);
        module = (StepCounterModule) Class.forName(
                plugin.getJSONArray("plugins").getJSONObject(0).getString("class")).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /** module.initStep; Android creates the service and hands its binder to bindService */
    void initStep(JSONObject params) {
        service = Robolectric.buildService(TodayStepService.class);
        // Registers this service's binder for the component, so the module's bindService receives
        // it. The service itself is only created after module.initStep returns.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, TodayStepService.class), service.get().onBind(null));
        module.initStep(params);
        service.create();
        // Runs queued main-thread work, such as the service connection callback, so the module is
        // bound by the time initStep returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** step counter readings (steps since boot), each followed by the manager's 500 ms poll */
    void reading(int... readings) {
        for (int steps : readings) {
            shadowOf(application.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{steps}).build());
            // Moving the main looper's clock runs the delayed tasks due within that time. A test
            // therefore sees each reading's effect before the next reading arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static class Answers implements UniJSCallback {
        final List<Object> list = new ArrayList<>();

        public void invoke(Object data) {
            list.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            list.add(data);
        }

        List<Integer> steps() {
            List<Integer> steps = new ArrayList<>();
            // Each collected answer must be a JSONObject here. A Boolean answer from a check would
            // throw ClassCastException.
            list.forEach(data -> steps.add(((JSONObject) data).getIntValue("numberOfSteps")));
            return steps;
        }
    }
}
