// Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry).
package com.baidu.location;

/** Hears the results of a LocationClient, on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
