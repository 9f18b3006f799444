package org.lordator.accessderm.xml.caselist;

/**
 * Eight filter constants; their ordinals follow declaration order, from AllCases at 0 to
 * AllClosedCases at 7.
 */
public enum CaseFilter {

	AllCases,
	UserCases,
	UserAnsweredCases,
	UserPendingCases,
	DraftCases,
	DermCases,
	ClosedCases,
	AllClosedCases,
}
