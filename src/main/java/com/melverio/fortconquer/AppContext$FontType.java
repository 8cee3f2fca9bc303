package com.melverio.fortconquer;

/**
 * Type codes for AppContext.getTypeFace; other values yield null there.
 */
public interface AppContext$FontType {

	/**
	 * 使用系统字体
	 */
	public static final int SYSTEM_SANS_SERIF = 0;

	/**
	 * 使用 CONSTAN 字体
	 */
	public static final int CONSTAN = 1;

	/**
	 * 
	 * 使用 ArnoPro 字体
	 */
	public static final int ArnoPro = 2;
}
