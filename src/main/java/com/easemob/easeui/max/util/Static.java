/*
 * Static values shared across the process, set once at start-up and read later.
 */
package com.easemob.easeui.max.util;

public class Static {

	/** 无系统代理时为 true，setHead 据此选超时 */
	public static boolean isWifi;

	/** 屏幕宽度（像素），MyApplication.onCreate 设置 */
	public static int windos_With_;
}
