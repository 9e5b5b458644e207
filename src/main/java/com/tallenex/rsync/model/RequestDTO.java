/*
 * Carries a Category list and a NoteRevision list, readable through getters only; nothing here
 * assigns them.
 */
package com.tallenex.rsync.model;

import java.util.List;

public class RequestDTO {

	private List<Category> cateList;
	private List<NoteRevision> nrList;

	public List<Category> getCateList() {
		return cateList;
	}
	public List<NoteRevision> getNrList() {
		return nrList;
	}
}
