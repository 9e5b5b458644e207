/*
 * Holds a direct message between two users and writes it to a Parcel.
 */
package com.tallenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Message implements Parcelable {
	public int message_id;
	public int user1_id;
	public int user2_id;
	public String content;
	public Date create_time;
	public int parent_id;

	/**
	 * Returns a message filled with fixed sample values and the current time, not data read from
	 * any source.
	 */
	public static Message create() {
		Message message = new Message();
		message.message_id = 45;
		message.user1_id = 22;
		message.user2_id = 87;
		message.content = "i love this game!";
		message.create_time = new Date();
		message.parent_id = 44;
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// Writes the six fields boxed, in a fixed order that any reader must follow.
		out.writeValue(Integer.valueOf(message_id));
		out.writeValue(Integer.valueOf(user1_id));
		out.writeValue(Integer.valueOf(user2_id));
		out.writeValue(content);
		out.writeValue(create_time);
		out.writeValue(Integer.valueOf(parent_id));
	}
}
