/*
 * Checks that the application holds back its third-party SDKs until the privacy policy has been
 * agreed. On the first start, MobSDK has another context and push has an empty registration id.
 * After the agreement flag is written to the default shared preferences, a second onCreate hands
 * MobSDK the app, sets the channel and produces a registration id.
 */
package com.ixberix.tiku.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import com.belrefen.common.util.DensityUtil;
import com.mob.MobSDK;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application starts its SDKs only once the privacy policy has been agreed. */
@RunWith(RobolectricTestRunner.class)
public class JjcyApplicationTest {
    @Test
    public void sdksWaitForThePrivacyFlag() {
        JjcyApplication app = (JjcyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, JjcyApplication.getInstance());
        assertEquals("1.0.0", DensityUtil.VERSION_NAME);
        assertNotSame(app, MobSDK.getContext());
        assertEquals("", PushAgent.getInstance(app).getRegistrationId());

        // commit writes the flag before it returns; onCreate then runs a second time on the same
        // application object.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PRIVACY_POLICY_AGREE", true).commit();
        app.onCreate();
        assertSame(app, MobSDK.getContext());
        assertEquals("official", DensityUtil.channel);
        assertFalse(PushAgent.getInstance(app).getRegistrationId().isEmpty());
    }
}
