package com.tallenex.data;

import java.util.Date;

/**
 * Plain note record with no logic. String fields start empty rather than null. The three dates
 * start null, and numbers and flags start at 0 or false.
 */
public class NoteBase {
	public long note_id;
	public long category_id;
	public String title="";
	public String description="";
	public String source="";
	public String source_program="";
	public String server_path="";
	public String url="";
	public String thumbnail="";
	public Date create_time;
	public String gps_x="";
	public String gps_y="";
	public String source_url="";
	public String content="";
	public boolean has_attachment;
	public int attachment_count;
	public int tag_count;
	public int comment_count;
	public int like_count;
	public int view_count;
	public int collect_count;
	public int share_count;
	public boolean has_picture;
	public boolean has_voice;
	public int type;
	public boolean create_type;
	public int user_id;
	public int size;
	public int privacy;
	public int deleted;
	public Date update_time;
	public Date sync_time;
	public boolean has_encrypt;
	public boolean isLike=false;
}
