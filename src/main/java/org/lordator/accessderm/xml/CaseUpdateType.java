/*
 * Holds two note strings and a timestamp string, stored and returned as given.
 */
package org.lordator.accessderm.xml;

public class CaseUpdateType {
	/**
	 * The NoteForDerm
	 */
	 String NoteForDerm;

	 /**
	 * The OtherNote
	 */
	 String OtherNote;   

	 /**
	 * The TimeStamp
	 */
	 String TimeStamp;
	 
	 /**
	  * Leaves all three fields null until the setters run.
	  */
	 public CaseUpdateType() {
		 
	 }
	 
	 /**
	  * Arguments go in field order: note for derm, other note, then timestamp. All are Strings, so
	  * a swap still compiles.
	  */
	 public CaseUpdateType(String noteForDerm, String otherNote, String timeStamp){
		  NoteForDerm=noteForDerm;
		  OtherNote=otherNote;
		  TimeStamp=timeStamp;
		 }
	 
	public String getNoteForDerm() {
		return NoteForDerm;
	}

	public void setNoteForDerm(String noteForDerm) {
		NoteForDerm = noteForDerm;
	}

	public String getOtherNote() {
		return OtherNote;
	}

	public void setOtherNote(String otherNote) {
		OtherNote = otherNote;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}	
}
