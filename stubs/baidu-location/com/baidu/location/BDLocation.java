// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): a result without a
// fix, so it has no address.
package com.baidu.location;

public final class BDLocation {
    private String province;

    /** The province of the address, e.g. "上海"; null without a fix. */
    public String getProvince() {
        // Always null in this stub, as nothing sets province.
        return province;
    }
}
