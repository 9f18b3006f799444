/*
 * Holds two free-text notes, NoteForDerm and OtherNote, that a PcpCaseAction carries as its
 * update. Either note may be null or empty, because nothing here checks length or content.
 */
package org.lordator.accessderm.xml.pcp;

public class PcpUpdate {

    private String NoteForDerm;
    private String OtherNote;

    public PcpUpdate() {}

    public PcpUpdate(String noteForDerm, String otherNote) {
        super();
        NoteForDerm = noteForDerm;
        OtherNote = otherNote;
    }

    public void setNoteForDerm(String NoteForDerm) {
        this.NoteForDerm = NoteForDerm;
    }

    public String getNoteForDerm() {
        return NoteForDerm;
    }

    public void setOtherNote(String OtherNote) {
        this.OtherNote = OtherNote;
    }

    public String getOtherNote() {
        return OtherNote;
    }

}
