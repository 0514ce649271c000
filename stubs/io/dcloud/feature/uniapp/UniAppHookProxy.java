// Stand-in for the uni-app host SDK (DCloud, not served): the hook that the host calls at application start.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
