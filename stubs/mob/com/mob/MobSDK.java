// Stand-in for MobTech's MobSDK (ShareSDK's core, not served by any registry): init keeps the context
// for the share and sign-in stand-ins.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
