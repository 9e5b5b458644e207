/*
 * Plain holder for one resource of a note: note id, creation time, server and client paths, name
 * and size.
 */
package com.tallenex.data;

import java.util.Date;

public class Resource {
    public long        	 note_id = 0;
	public Date          create_time = null;
	public String        server_path = "";
	public String        client_path = "";
	public String        name = "";
	public float         size = 0;

}
