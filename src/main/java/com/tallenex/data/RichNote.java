/*
 * Pairs a note with a user, each read from the first note or user element found under a richNote
 * element.
 */
package com.tallenex.data;

import org.w3c.dom.Element;

public class RichNote {
	private Note note;
	private User user;
	
	public void setNote(Note note) {
		this.note = note;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	public Note getNote() {
		return note;
	}
	
	public User getUser() {
		return user;
	}
	
	/**
	 * Either field stays null when its element is absent.
	 */
	public static RichNote createRichNote(Element e) {
		RichNote richNote = new RichNote();
		Element note = (Element) e.getElementsByTagName("note").item(0);
		if(note != null) {
			richNote.setNote(Note.create(note));
		}
		
		Element user = (Element) e.getElementsByTagName("user").item(0);
		if(user != null) {
			richNote.setUser(User.create(user));
		}
		return richNote ;
	}
}
