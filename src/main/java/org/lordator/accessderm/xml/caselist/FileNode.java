/*
 * Describes one file by caption, name, sequence number, size and type, all held as Strings.
 * Because nothing is parsed, comparing SeqNumber or Size as text puts "10" before "2"; parse them
 * before ordering or adding them.
 */
package org.lordator.accessderm.xml.caselist;

public class FileNode {

	private String Caption;
	
	private String Name;
	
	private String SeqNumber;
	
	private String Size;
	
	private String Type;
	
	public FileNode() {
		
	}

	/**
	 * The parameter order is caption, name, seqNumber, size, type; all five are Strings, so a
	 * swapped pair still compiles.
	 */
	public FileNode(String caption, String name, String seqNumber, String size,
			String type) {
		super();
		Caption = caption;
		Name = name;
		SeqNumber = seqNumber;
		Size = size;
		Type = type;
	}

	public String getCaption() {
		return Caption;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSeqNumber() {
		return SeqNumber;
	}

	public void setSeqNumber(String seqNumber) {
		SeqNumber = seqNumber;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	
}
