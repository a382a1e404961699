/*
 * Results of a ShareHandler user-info request, delivered on its Handler's thread.
 */
package com.belrefen.share;

import cn.sharesdk.framework.Platform;

public interface ShareListener {

    void onError2();

    void onComplete2(Platform platform, Object obj);

    void onCancel2();

}
