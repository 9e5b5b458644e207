/*
 * Plain attachment field holder with no behavior; size is an int here.
 */
package com.tallenex.data;

import java.util.Date;

public class AttachmentBase {
	public long attachment_id;
	public long note_id;
	public String server_path=null;
	public String client_path=null;
	public Date create_time=null;
	public String name=null;
	public int size;
	public int deleted;
}
