/*
 * Prints strings, numbers, booleans, or a byte array as name=b1,b2, to standard output, but only
 * when isShow is true. isShow is false and nothing here changes it, so every call prints nothing.
 */
package com.tallenex.utils;

// 包装输出
public class MsgPrint {
	private static boolean isShow=false;

	public static void showMsg(String str) {
		if(isShow)
		System.out.println(str);
	}

	public static void showMsg(int i) {
		if(isShow)
		System.out.println(i);
	}

	public static void showMsg(boolean b) {
		if(isShow)
		System.out.println(b);
	}

	public static void showByteArray(String str, byte[] msg) {
		if(isShow) {
			System.out.print(str + "=");
			for (byte b : msg) {
				System.out.print(b + ",");
			}
			System.out.println();
		}
	}

}
