/*
 * Plain holder for one log entry: id, user, timestamp, action.
 */
package com.tallenex.data;

import java.util.Date;

public class Log {
	public int log_id;
	public int user_id;
	public Date timestamp;
	public String action;
}
