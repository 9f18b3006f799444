/*
 * Bundles full case details with a state string for a draft submission.
 */
package org.lordator.accessderm.xml.pcp;

import org.lordator.accessderm.xml.Case;

public class PcpDraftSubmissionRequest {
    Case CaseDetails;
    String State;

    public PcpDraftSubmissionRequest() {
        super();
    }

    public PcpDraftSubmissionRequest(Case caseDetails, String state) {
        super();
        CaseDetails = caseDetails;
        State = state;
    }

    public Case getCaseDetails() {
        return CaseDetails;
    }

    public void setCaseDetails(Case CaseDetails) {
        this.CaseDetails = CaseDetails;
    }

    /**
     * The accessors named Action read and write the State field, the same value that the
     * constructor's state argument sets.
     */
    public void setAction(String state) {
        this.State = state;
    }

    public String getAction() {
        return State;
    }

}
