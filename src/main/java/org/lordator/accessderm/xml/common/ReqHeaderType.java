/*
 * Request header that wraps a GuestReqHeaderType. The no-arg constructor leaves it null until
 * setGuestReqHeaderType is called, so callers of the getter must handle null.
 */
package org.lordator.accessderm.xml.common;

public class ReqHeaderType{

	private GuestReqHeaderType guestReqHeaderType;
	
	public ReqHeaderType(){
		super();	
	}
	
	public ReqHeaderType(GuestReqHeaderType guestReqHeaderType){
		super();
		this.guestReqHeaderType =  guestReqHeaderType;
	}
	
	public void setGuestReqHeaderType(GuestReqHeaderType guestReqHeaderType ){
		this.guestReqHeaderType = guestReqHeaderType;
	}
	
	public GuestReqHeaderType getGuestReqHeaderType(){
		return guestReqHeaderType;
	}
		
}
