/*
 * Gathers what is sent about one case, namely its identifier, analysis data, comment and state
 * string, and stores them without any checks.
 */
package org.lordator.accessderm.xml.resident;

import org.lordator.accessderm.xml.CaseAnalysisData;

public class ResidentCaseRequest {
    String CaseID;
    /**
     * The field shares its type's name, and Java reads an ambiguous use as the variable. In the
     * setter the same-named parameter shadows the field, so this. picks the field.
     */
    CaseAnalysisData CaseAnalysisData;
    String Comment;
    String State;

    public ResidentCaseRequest() {
        super();
    }

    public ResidentCaseRequest(String caseID, CaseAnalysisData caseAnalysisData, String comment, String state) {
        super();
        CaseID = caseID;
        CaseAnalysisData = caseAnalysisData;
        Comment = comment;
        State = state;
    }

    public String getCaseID() {
        return CaseID;
    }

    public void setCaseID(String CaseID) {
        this.CaseID = CaseID;
    }

    public CaseAnalysisData getCaseAnalysisData() {
        return CaseAnalysisData;
    }

    public void setCaseAnalysisData(CaseAnalysisData CaseAnalysisData) {
        this.CaseAnalysisData = CaseAnalysisData;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String Comment) {
        this.Comment = Comment;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }
}
