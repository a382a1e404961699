/*
 * Process-wide static slots holding the last loaded system settings and news data.
 */
package com.belrefen.util;

import com.belrefen.index.model.Sysinfo;
import com.belrefen.index.model.Zixun;

public final class AppCache {
	/**
	 * 系统设置
	 */
	public static Sysinfo sysinfo;

	/**
	 * 咨讯
	 */
	public static Zixun zixun;
}
