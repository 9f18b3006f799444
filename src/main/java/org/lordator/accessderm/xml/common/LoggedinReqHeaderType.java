/*
 * Request header that holds a session id. The id is given to the only constructor and can be
 * replaced later through setSessionId.
 */
package org.lordator.accessderm.xml.common;

public class LoggedinReqHeaderType{

	String SessionId;
	
	public LoggedinReqHeaderType(String sessionId){
		super();
		this.SessionId = sessionId;
	}

	public String getSessionId(){
		return SessionId;
	}

	public void setSessionId(String sessionId){
		this.SessionId = sessionId;		
	}
	
}
