/*
 * Plain holder pairing a note id with its content text.
 */
package com.tallenex.data;

public class Content {
	public int note_id;
	public String content;
}
