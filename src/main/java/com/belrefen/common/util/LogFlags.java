/*
 * Holds two mutable static switches for debug and pre-release that start false until set.
 */
package com.belrefen.common.util;

public final class LogFlags
{
	public static boolean DEBUG;
	public static boolean PRE_RELEASE;
}
