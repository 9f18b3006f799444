/*
 * Holds a case's diagnosis and treatment text together with two ID strings, set through
 * constructors or setters and read back unchanged.
 */
package org.lordator.accessderm.xml;

/**
 * Derm Diagnosis/Treatment analysis data of a case
 */
public class CaseAnalysisData {

	 /**
	 * The Diagnosis
	 */
	 String Diagnosis;

	 /**
	 * The Treatment
	 */
	 String Treatment;
	 
	 /**
	 * The derm ID
	 */
	 String DermID;
	 
	 /**
		 * The resident ID
		 */
	 private String ResidentID;

	 public CaseAnalysisData() {

	 }
	 
	 /**
	  * Fills all four fields. The argument order puts the two IDs before Diagnosis and Treatment.
	  */
	 public CaseAnalysisData(String DermID, String ResidentID, String Diagnosis, String Treatment) {
			super();
			this.DermID = DermID;
			this.ResidentID = ResidentID;
			this.Diagnosis = Diagnosis;
			this.Treatment = Treatment;
	 }
	
	 /**
	  * Sets only Diagnosis and Treatment, leaving DermID and ResidentID null.
	  */
	 public CaseAnalysisData (String diagnosis, String treatment){
		  Diagnosis=diagnosis;
		  Treatment=treatment;
	 }

	 public String getDiagnosis() {
	        return Diagnosis;
	    }

	    public void setDiagnosis(String diagnosis) {
	        Diagnosis = diagnosis;
	    }
	    
	    public String getTreatment() {
	        return Treatment;
	    }

	    public void setTreatment(String treatment) {
	        Treatment = treatment;
	    }
	    
	    public void setDermID(String dermId) {
	        DermID = dermId;
	    }
	    
	    public String getDermID() {
	        return DermID;
	    }
	    
	    /**
	     * ResidentID is the only private field, so other classes can reach it only through this
	     * setter and its getter.
	     */
	    public void setResidentID(String ResidentID) {
	        this.ResidentID = ResidentID;
	    }
	    
	    public String getResidentID() {
	        return ResidentID;
	    }
}
