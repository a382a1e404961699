// Stand-in for China Merchants Bank's secure keyboard (cmb.pb.util.CMBKeyboardFunc): no keyboard is shown.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The bank's pay page calls its keyboard through "http://cmbls/..." URLs. This stand-in takes
 * those calls (true: handled, the page does not load them) without showing a keyboard, and leaves
 * every other URL to the WebView (false).
 */
public class CMBKeyboardFunc {

    private final Activity activity;

    public CMBKeyboardFunc(Activity activity) {
        this.activity = activity;
    }

    public boolean HandleUrlCall(WebView view, String url) {
        return url != null && url.startsWith("http://cmbls/");
    }
}
