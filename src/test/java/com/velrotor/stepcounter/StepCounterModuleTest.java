/*
 * Tests StepCounterModule through PluginHost, driven the way the uni-app host drives it.
 * Permission answers come through onRequestPermissionsResult and onActivityResult, and
 * notification and battery checks are answered on resume. Settings pages are checked as started
 * intents, and step counting is driven by fake sensor readings. setUp builds a new PluginHost for
 * every test, which resets static state, so the tests do not depend on their order.
 */
package com.velrotor.stepcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.today.step.lib.TodayStepService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepCounterModuleTest {
    /**
     * The application's package under Robolectric. The settings intents and app-op modes are
     * checked against it.
     */
    private static final String PACKAGE = "com.cydemex.fitrx";
    private PluginHost host;
    private StepCounterModule module;
    private ShadowApplication app;
    private final PluginHost.Answers answers = new PluginHost.Answers();

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
        module = host.module;
        app = shadowOf(host.application);
    }

    /**
     * Takes the next activity started through the application and checks its action. If nothing
     * was started, getAction on null throws.
     */
    private Intent nextPage(String action) {
        Intent intent = app.getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * Answers the module's latest permission request with one result, as the host would after the
     * system dialog, reusing the request code the module chose.
     */
    private void handPermissionResult(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void appStartRunsHookAndInitStepStartsService() {
        // The constructor ran the declared hook class, which must have stored the application in
        // the manager.
        assertSame(host.application, StepCounterManager.sApplication);
        host.initStep(null);
        // initStep must start the service, not only bind to it.
        assertEquals(TodayStepService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stepPermissionAnswersWithTheHostsResult() {
        assertFalse(module.grantedStepPermission());
        module.checkStepPermission(answers);
        assertTrue(answers.list.isEmpty());
        handPermissionResult(PackageManager.PERMISSION_DENIED);
        // The permission is still denied here. The next steps grant it both in the shadow
        // application and in the delivered result, and the final checkPermission is expected to
        // answer true.
        module.checkPermission(answers);
        app.grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        handPermissionResult(PackageManager.PERMISSION_GRANTED);
        assertTrue(module.grantedStepPermission());
        module.checkPermission(answers);
        assertEquals("[{\"result\":false,\"msg\":\"\"}, {\"result\":true,\"msg\":\"\"}, {\"result\":true,\"msg\":\"\"}]",
                answers.list.toString());
    }

    @Test
    public void storagePermissionOpensAllFilesPageAndAnswersAfterResult() {
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = host.application.getSystemService(AppOpsManager.class);
        // MODE_ERRORED for MANAGE_EXTERNAL_STORAGE makes all-files access count as not granted, so
        // the check is expected to open the all-files settings page for a result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), PACKAGE, AppOpsManager.MODE_ERRORED);
        assertFalse(module.grantedStoragePermission());
        module.checkStoragePermission(answers);
        ShadowActivity.IntentForResult page = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.intent.getAction());
        assertTrue(answers.list.isEmpty());
        // Each delivered result gets its own answer. The cancelled one, while access is still
        // errored, gives false with the failure message; the later OK, after the mode is allowed,
        // gives true.
        module.onActivityResult(page.requestCode, Activity.RESULT_CANCELED, null);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), PACKAGE, AppOpsManager.MODE_ALLOWED);
        module.onActivityResult(page.requestCode, Activity.RESULT_OK, null);
        assertTrue(module.grantedStoragePermission());
        assertEquals("[{\"result\":false,\"msg\":\"存储权限获取失败\"}, {\"result\":true,\"msg\":\"\"}]", answers.list.toString());
    }

    @Test
    public void notificationCheckAnswersAtOnceOrWhenThePageResumes() {
        NotificationManager manager = host.application.getSystemService(NotificationManager.class);
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(module.areNotificationsEnabled());
        module.openNotifySetting();
        // openNotifySetting only opens the page and registers no listener, so only the later check
        // answers.
        assertEquals(PACKAGE, nextPage(Settings.ACTION_APP_NOTIFICATION_SETTINGS).getStringExtra(Settings.EXTRA_APP_PACKAGE));
        module.checkNotificationsEnabled(answers);
        nextPage(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        assertTrue(answers.list.isEmpty());
        shadowOf(manager).setNotificationsEnabled(true);
        // The second resume must not answer again, so the list ends with one true from the resume
        // and one from the final check.
        module.onActivityResume();
        module.onActivityResume();
        // Notifications are on now, so the check answers at once and opens no page, as the
        // assertNull below confirms.
        module.checkNotificationsEnabled(answers);
        assertEquals(List.of(true, true), answers.list);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void batteryCheckAnswersAtOnceOrWhenThePageResumes() {
        assertFalse(module.isIgnoringBatteryOptimizations());
        module.requestIgnoreBatteryOptimizations();
        assertEquals("package:" + PACKAGE, nextPage(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).getDataString());
        module.checkIgnoringBatteryOptimizations(answers);
        nextPage(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        assertTrue(answers.list.isEmpty());
        // Resuming while the app is still not exempt answers the pending check with false.
        module.onActivityResume();
        shadowOf(host.application.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(PACKAGE, true);
        assertTrue(module.isIgnoringBatteryOptimizations());
        // Once the app is exempt, the check answers true without starting the request page.
        module.checkIgnoringBatteryOptimizations(answers);
        assertEquals(List.of(false, true), answers.list);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void settingsPagesOpen() {
        module.openSetting();
        assertEquals("package:" + PACKAGE, nextPage(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
        // A listed maker in mixed case still selects its table entry.
        ShadowBuild.setManufacturer("Xiaomi");
        module.openAutoStartSetting(null);
        assertEquals("com.miui.securitycenter", app.getNextStartedActivity().getComponent().getPackageName());
        // Explicit packageName and className override the maker's entry.
        module.openAutoStartSetting(JSONObject.parseObject("{packageName: 'com.a', className: 'com.a.Start'}"));
        assertEquals("com.a.Start", app.getNextStartedActivity().getComponent().getClassName());
        // A maker not in the table falls back to the app details page.
        ShadowBuild.setManufacturer("Nokia");
        module.openAutoStartSetting(null);
        nextPage(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    @Test
    public void initStepSetsNotificationAndEnable() {
        // The title, text, channel name and largeIcon must all reach the foreground notification.
        host.initStep(JSONObject.parseObject("{enable: false, channelName: '计步', contentTitle: '今日步数', contentText: '计步中',"
                + "largeIcon: 'iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=='}"));
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals("今日步数", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("计步中", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals("计步", host.application.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getName());
        // With enable: false the service is expected to register no sensor listener, so these
        // readings leave today's count at 0.
        host.reading(100, 130);
        module.queryStepCounter(answers);
        assertEquals(List.of(0), answers.steps());
    }

    @Test
    public void stepCallbackGetsEachChangeWhileStarted() {
        host.initStep(null);
        module.setStepCallback(answers);
        // Worked trace: 100 sets the base, so the counts are 0, 5, 5 and 12. Only the changes 5
        // and 12 reach the callback. While stopped, 120 (count 20) is not sent; after the restart,
        // 121 gives 21.
        host.reading(100, 105, 105, 112);
        module.stopStepCounter();
        host.reading(120);
        module.startStepCounter();
        host.reading(121);
        assertEquals(List.of(5, 12, 21), answers.steps());
        // This first answer is for 5 steps, so 3.0 pins the distance at 0.6 per step.
        assertEquals(3.0f, ((JSONObject) answers.list.get(0)).getFloatValue("distance"), 0.001f);
        assertEquals(0.18648f, ((JSONObject) answers.list.get(0)).getFloatValue("calorie"), 0.00001f);
    }

    @Test
    public void queriesAnswerTodaysAndStoredSteps() {
        host.initStep(null);
        // 50 sets the base and 80 gives 30 steps today. A date with nothing stored answers 0.
        host.reading(50, 80);
        module.queryStepCounter(answers);
        module.queryCurrentStep(answers);
        module.queryStepByDate(PluginHost.today(), answers);
        module.queryStepByDate("2020-01-01", answers);
        assertEquals(List.of(30, 30, 30, 0), answers.steps());
    }

    @Test
    public void clearStartsAgainFromZero() {
        host.initStep(null);
        // The query straight after clearStep answers 0. The next reading, 45, becomes the base, so
        // 52 gives 7. clearStepNumber resets the same way: 60 then 61 gives 1.
        host.reading(10, 40);
        module.clearStep();
        module.queryStepCounter(answers);
        host.reading(45, 52);
        module.queryStepCounter(answers);
        module.clearStepNumber();
        host.reading(60, 61);
        module.queryStepCounter(answers);
        assertEquals(List.of(0, 7, 1), answers.steps());
    }

    @Test
    public void countCarriesOnAfterServiceRestartAndPhoneRestart() {
        host.initStep(null);
        host.reading(1000, 1030);
        module.destroyStep();
        host.service.destroy();
        host.initStep(null);
        // Worked trace: 1000 then 1030 stores 30. The new service loads that 30, and its first
        // reading 7000 sets the base to 6970, so 7010 gives 40. Then 4 is below 7010 and counts as
        // a phone restart: the base becomes 4 − 40 = −36, so 9 gives 45.
        host.reading(7000, 7010, 4, 9);
        module.queryStepCounter(answers);
        assertEquals(List.of(45), answers.steps());
    }

    @Test
    public void destroyStepStopsServiceAndUpdates() {
        host.initStep(null);
        module.setStepCallback(answers);
        host.reading(10, 20);
        module.destroyStep();
        // destroyStep must both stop the service and unbind it. Readings 10 then 20 answer 10, and
        // the reading of 30 after destroyStep must not reach the callback.
        assertEquals(TodayStepService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(app.getBoundServiceConnections().isEmpty());
        host.reading(30);
        assertEquals(List.of(10), answers.steps());
    }
}
