/*
 * Carries a filter name, a search keyword, an offset and a maximum record count. The filter is a
 * plain String, so any text is accepted and nothing ties it to a fixed set of values. Offset and
 * MaxRecords are stored unchecked; the no-argument constructor leaves them at zero and the Strings
 * null.
 */
package org.lordator.accessderm.xml.caselist;

public class CaseListRequest {
	
	private String Filter;
	
	private String Keyword;
	
	private int Offset;
	
	private int MaxRecords;
	
	public CaseListRequest() {
	}

	public CaseListRequest ( String filter, String keyword, int offset, int maxRecords) {
		this.Filter = filter;
		this.Keyword = keyword;
		this.Offset = offset;
		this.MaxRecords = maxRecords;
	}

	public String getFilter() {
		return Filter;
	}

	public void setFilter(String filter) {
		Filter = filter;
	}

	public String getKeyword() {
		return Keyword;
	}

	public void setKeyword(String keyword) {
		Keyword = keyword;
	}

	public int getOffset() {
		return Offset;
	}

	public void setOffset(int offset) {
		Offset = offset;
	}

	public int getMaxRecords() {
		return MaxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		MaxRecords = maxRecords;
	}
	
}
