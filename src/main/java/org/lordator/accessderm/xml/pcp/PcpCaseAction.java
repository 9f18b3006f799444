/*
 * Describes one action on a case: the case identifier, a PcpUpdate carrying notes, and a state
 * string. The state is free text here, and no set of allowed values is checked.
 */
package org.lordator.accessderm.xml.pcp;

public class PcpCaseAction {
    String CaseID;
    PcpUpdate PcpUpdates;
    String State;

    public PcpCaseAction() {
        super();
    }

    /**
     * Arguments are stored as given, so a null PcpUpdates yields null from getPcpUpdates.
     */
    public PcpCaseAction(String CaseID, PcpUpdate PcpUpdates, String state) {
        super();
        this.CaseID = CaseID;
        this.PcpUpdates = PcpUpdates;
        this.State = state;
    }

    public String getCaseID() {
        return CaseID;
    }

    public void setCaseID(String CaseID) {
        this.CaseID = CaseID;
    }

    public PcpUpdate getPcpUpdates() {
        return PcpUpdates;
    }

    public void setPcpUpdates(PcpUpdate PcpUpdates) {
        this.PcpUpdates = PcpUpdates;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

}
