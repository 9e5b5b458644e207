/*
 * Pairs a note with its attached resources; both start as empty objects, and the constructor
 * creates the list.
 */
package com.tallenex.data;

import com.telririo.database.telriRioDatabase;

import java.util.ArrayList;

public class NoteWithResource {
	private telriRioDatabase        iDb = null;
	public ArrayList<Resource> resourceList = null;
	public Note note = new Note();

    public NoteWithResource() {
    	resourceList = new ArrayList<Resource>();
    }
   
}
