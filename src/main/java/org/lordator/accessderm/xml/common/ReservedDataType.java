/*
 * Carries four free-form string slots. All are null after the no-arg constructor, and the
 * four-argument constructor fills them in order, Reserved1 through Reserved4.
 */
package org.lordator.accessderm.xml.common;

public class ReservedDataType {

	/**
	 * Protected, so subclasses and classes in this package can read and write these slots
	 * directly, bypassing the getters and setters.
	 */
	protected String Reserved1;
	protected String Reserved2;
	protected String Reserved3;
	protected String Reserved4;
	
	public ReservedDataType( ) {
		super( );
	}
	
	public ReservedDataType( String Reserved1, String Reserved2, String Reserved3, String Reserved4) {
		super( );
		this.Reserved1 = Reserved1;
		this.Reserved2 = Reserved2;
		this.Reserved3 = Reserved3;
		this.Reserved4 = Reserved4;
	}
	
	public String getReserved1 () {
		return this.Reserved1;
	}
	
	public void setReserved1 (String value) {
		this.Reserved1 = value;
	}
	
	public String getReserved2 () {
		return this.Reserved2;
	}
	
	public void setReserved2 (String value) {
		this.Reserved2 = value;
	}
	
	public String getReserved3 () {
		return this.Reserved3;
	}
	
	public void setReserved3 (String value) {
		this.Reserved3 = value;
	}
	
	public String getReserved4 () {
		return this.Reserved4;
	}
	
	public void setReserved4 (String value) {
		this.Reserved4 = value;
	}
}
