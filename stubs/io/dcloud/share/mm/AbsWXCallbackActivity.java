// Stand-in for DCloud's WeChat share SDK (not served): the screen that WeChat calls back. A plain Activity.
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
