// Stand-in for the uni-app host SDK (DCloud, not served): the base of a native module. The host sets
// mUniSDKInstance and hands the page's lifecycle on through these methods; no engine is rebuilt here.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResume() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
