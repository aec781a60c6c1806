package com.brivono.facelib;

/**
 *  调试标记
 */
public final class DebugFlags {
	/**
	 * 是否调试模式
	 */
	public static final boolean DEBUG = true;
}
