/*
 * Plain category record with public fields, where every field except noteNumber also has a getter.
 * Nothing here checks or converts values, so callers fill and read the fields directly.
 */
package com.tallenex.data;

import java.util.Date;

/**
 * Category record. String and date fields start as null, and numbers start at 0. noteNumber is the
 * note count shown in the menu.
 */
public class Category {
	public long cat_id;
	public long parent_id;
	public int user_id;
	public String name=null;
	public String description=null;
	public int privacy;
	public Date create_time=null;
	public Date update_time=null;
	public int deleted;
	public int noteNumber;

	public long getCat_id() { return cat_id; }
	public long getParent_id() { return parent_id; }
	public int getUser_id() { return user_id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public int getPrivacy() { return privacy; }
	public Date getCreate_time() { return create_time; }
	public Date getUpdate_time() { return update_time; }
	public int getDeleted() { return deleted; }
}
