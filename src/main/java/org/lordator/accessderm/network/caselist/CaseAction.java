/*
 * Six named case actions, New through DeleteCase, carrying no data.
 */
package org.lordator.accessderm.network.caselist;

public enum CaseAction {
	New, Reopened, Closed, Updated, PcpDraft, DeleteCase;
}
