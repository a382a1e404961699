/*
 * Checks with the server for a newer app version and writes the result into the shared
 * AppStateManager instance rather than into fields of its own. getParams records the installed
 * version code from the context and sends it with the platform, SDK level, device id and channel.
 * parseResult later compares the server's version against that recorded value, so getParams must
 * have run before a reply is parsed.
 */
package com.belrefen.home.request;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.ApiUrls;
import com.belrefen.common.framework.BaseHttpTask;
import com.belrefen.common.util.AppUtils;
import com.belrefen.common.util.DensityUtil;
import com.belrefen.util.AppStateManager;
import com.belrefen.util.http.BackListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck extends BaseHttpTask {



	private Context context;

	public VersionCheck(BackListener back, short tag, Context context) {
		super(back, tag);
		this.context = context;
	}

	private final String action = "getVersion";



	private int appVersion;

	@Override
	protected Map<String, String> getParams() {
		// appVersion is kept in a field because parseResult needs it for the comparison further
		// down.
		appVersion = AppUtils.getVersionCode(context);
		int platform = 1;
		final String deviceid = AppUtils.getDeviceId(context);
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("phoneModel", platform + "");
		map.put("appVersion", appVersion + "");
		map.put("phoneVersion", Build.VERSION.SDK_INT + "");
		map.put("deviceVersion", deviceid);
		map.put("channel", DensityUtil.channel);
		ApiUrls.fillStudentParams(map, action);
		url = ApiUrls.versionIndexUrl;
		return map;
	}

	@Override
	protected void parseResult(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// When listReturn is missing or null, nothing in AppStateManager changes.
		if (!json.isNull("listReturn")) {
			json = json.optJSONObject("listReturn");
			AppStateManager.getInstance().level = json.optInt("vtype");
			AppStateManager.getInstance().title = json.optString("vtitle");
			AppStateManager.getInstance().subtitle = json.optString("vinfo");
			// vpath is trimmed so that surrounding whitespace does not reach whatever reads
			// content.
			AppStateManager.getInstance().content = json.optString("vpath").trim();
			AppStateManager.getInstance().type = json.optInt("appVersion");

			// Only a positive vtype updates the two pending flags. At 0 or below they keep their
			// previous values, even though the fields above were overwritten.
			if (AppStateManager.getInstance().level > 0) {
				boolean hasNew = false;
				// The test is strictly greater. With the installed code at 40, a server appVersion
				// of 42 sets both flags true, while 40 sets both false.
				if (AppStateManager.getInstance().type > appVersion) {
					hasNew = true;
				}
				AppStateManager.getInstance().hasPendingRefresh = hasNew;
				AppStateManager.getInstance().pending = hasNew;
			}
		}

	}

}
