// Stand-in for the uni-app host SDK (DCloud, not served): the JavaScript callback handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** answers once */
    void invoke(Object data);

    /** answers and stays usable for later answers */
    void invokeAndKeepAlive(Object data);
}
