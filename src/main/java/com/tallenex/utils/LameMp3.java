/*
 * Declares native methods whose bodies must come from a loaded native library.
 */
package com.tallenex.utils;

public class LameMp3 {

		public native void convertAudio(String mp3Path, String wavPath);
		
		public native String getLameVersion();

}
