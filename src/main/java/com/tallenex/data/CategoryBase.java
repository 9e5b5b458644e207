package com.tallenex.data;

import java.util.Date;

/**
 * Plain holder with no logic. String and date fields start as null, and numbers start at 0.
 */
public class CategoryBase {
	public long cat_id;
	public long parent_id;
	public int user_id;
	public String name=null;
	public String description=null;
	public int privacy;
	public Date create_time=null;
	public Date update_time=null;
	public int deleted;
}
