package org.lordator.accessderm.xml.caselist;

/**
 * Eleven filter constants; their ordinals run from PCPAll at 0 to DermAnswered at 10.
 */
public enum FilterTypes {
	 PCPAll,		 
	 PcpNew,			 
	 PcpDraft,		
	 Edited,			 
	 PcpAnswered,		
	 Closed,	
	 DermAll,
	 DermNew,
	 DermDraft,
	 AnsweredByResi,
     DermAnswered
	 
}
