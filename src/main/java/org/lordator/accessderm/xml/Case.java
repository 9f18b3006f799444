/*
 * Holds one case record as plain String fields plus an ImageListType reference, with a getter and
 * setter for each and no validation or conversion. All fields except PcpID have no access
 * modifier, so other classes in this package can read and write them directly and bypass the
 * accessors. Values that look numeric, such as PatientAge and FollowUpWaitDays, are Strings, so
 * any parsing is left to callers. The empty constructor leaves every field null, and the long
 * constructor fills all fields except PcpID.
 */
package org.lordator.accessderm.xml;

public class Case {

 /**
 * The CaseID
 */
 String CaseID;
	
 /**
  * The only private field. It is reachable only through setPcpID and getPcpID, and neither
  * constructor assigns it.
  */
 private String PcpID;

/**
 * The PatientAge
 */
 String PatientAge;
 
 /**
 * The AilmentPeriod
 */
 String ailmentPeriod;
 
 /**
  * The Family History with respect to Ailment
  */
 String familyHistoryWrtAilment;

 /**
 * The FirstRashOrLegionArea
 */
 String firstRashOrLegionArea;
 
 /**
  * The Other Affected Skin Areas
  */
 String otherAffectedSkinAreas;

 /**
 * The WorseningReason
 */
 String worseningReason;

 /**
 * The SoothingReason
 */
 String soothingReason;
 
 /**
  * The Response to Prior Treatment
  */
 String responseToPriorTreatment;
 
 /**
  * Assigned by setPriorMedication and by the long constructor's priorMedication parameter.
  */
 String PriorMedication;

 /**
 * The LikelyDiagnosis
 */
 String likelyDiagnosis;
 
 /**
 * The FollowUpPlan
 */
 String followUpPlan;
 
 /**
 * The Follow Up Wait Days
 */
 String followUpWaitDays;
 
 /**
 * The Other Comments
 */
 String otherComments;
 
 /**
  * Kept apart from otherComments; each has its own accessor pair and constructor argument.
  */
 String additionalComments;
 
 /**
  * The Name And Role Comments
  */
 String nameAndRoleComments;
 
 /**
  * The ImageList
  */
 ImageListType ImageList;
 
 /**
 * The Reserved1
 */ 
 String reserved1;
 
 /**
 * The Reserved2
 */ 
 String reserved2;
 
 /**
 * The Reserved3
 */ 
 String reserved3;
 
 /**
 * The Reserved4
 */ 
 String reserved4;

 
 /**
  * Leaves every field null, including ImageList, so getters return null until setters run.
  */
 public Case() {
 
 }
 
 public String getCaseID() {
	 return CaseID;
 }
 
 public void setCaseID(String caseID) {
	 CaseID = caseID;
 }
 
 public void setPcpID(String pcpID) {
  PcpID = pcpID;
 }
 
 public String getPcpID() {
  return PcpID;
 }
 
 /**
  * Returned exactly as stored; an age like "42" stays text, so callers parse it and handle null or
  * non-numeric input themselves.
  */
 public String getPatientAge() {
	 return PatientAge;
 }
 
 public void setPatientAge(String patientAge) {
	 PatientAge = patientAge;
 }
 
 public String getAilmentPeriod() {
	 return ailmentPeriod;
 }
 
 public void setAilmentPeriod(String ailmentPeriod) {
	 this.ailmentPeriod = ailmentPeriod;
 }
 
 public String getFamilyHistoryWrtAilment() {
	 return familyHistoryWrtAilment;
 }
 
 public void setFamilyHistoryWrtAilment(String familyHistoryWrtAilment) {
	 this.familyHistoryWrtAilment = familyHistoryWrtAilment;
 }
 
 public String getFirstRashOrLegionArea() {
	 return firstRashOrLegionArea;
 }
 
 public void setFirstRashOrLegionArea(String firstRashOrLegionArea) {
	 this.firstRashOrLegionArea = firstRashOrLegionArea;
 }
 
 public String getOtherAffectedSkinAreas() {
	 return otherAffectedSkinAreas;
 }
 
 public void setOtherAffectedSkinAreas(String otherAffectedSkinAreas) {
	 this.otherAffectedSkinAreas = otherAffectedSkinAreas;
 }
 
 public String getWorseningReason() {
	 return worseningReason;
 }
 
 public void setWorseningReason(String worseningReason) {
	 this.worseningReason = worseningReason;
 }
 
 public String getSoothingReason() {
	 return soothingReason;
 }
 
 public void setSoothingReason(String soothingReason) {
	 this.soothingReason = soothingReason;
 }
 
 public String getResponseToPriorTreatment() {
	 return responseToPriorTreatment;
 }
 
 public void setResponseToPriorTreatment(String responseToPriorTreatment) {
	 this.responseToPriorTreatment = responseToPriorTreatment;
 }
 
 public String getPriorMedication() {
	 return PriorMedication;
 }
 
 public void setPriorMedication(String priorMedication) {
	 PriorMedication = priorMedication;
 }
 
 public String getLikelyDiagnosis() {
	 return likelyDiagnosis;
 }
 
 public void setLikelyDiagnosis(String likelyDiagnosis) {
	 this.likelyDiagnosis = likelyDiagnosis;
 }
 
 public String getFollowUpPlan() {
	 return followUpPlan;
 }
 
 public void setFollowUpPlan(String followUpPlan) {
	 this.followUpPlan = followUpPlan;
 }
 
 /**
  * Also a String; no check keeps it numeric or non-negative.
  */
 public String getFollowUpWaitDays() {
	 return followUpWaitDays;
 }
 
 public void setFollowUpWaitDays(String followUpWaitDays) {
	 this.followUpWaitDays = followUpWaitDays;
 }
 
 public String getOtherComments() {
	 return otherComments;
 }
 
 public void setOtherComments(String otherComments) {
	 this.otherComments = otherComments;
 }
 
 public String getAdditionalComments() {
	 return additionalComments;
 }
 
 public void setAdditionalComments(String additionalComments) {
	 this.additionalComments = additionalComments;
 }
 
 public String getNameAndRoleComments() {
	 return nameAndRoleComments;
 }
 
 public void setNameAndRoleComments(String nameAndRoleComments) {
	 this.nameAndRoleComments = nameAndRoleComments;
 }
 
 /**
  * Returns the same ImageListType object that was stored, not a copy, so changes a caller makes to
  * it show up in this Case.
  */
 public ImageListType getImageList() {
	 return ImageList;
 }
 
 /**
  * Stores the reference as given; null is accepted and simply clears the list.
  */
 public void setImageList(ImageListType imageList) {
	 ImageList = imageList;
 }
 
 /**
  * The four reserved fields carry no logic here; they are stored and returned unchanged.
  */
 public String getReserved1() {
	 return reserved1;
 }
 
 public void setReserved1(String reserved1) {
	 this.reserved1 = reserved1;
 }
 
 public String getReserved2() {
	 return reserved2;
 }
 
 public void setReserved2(String reserved2) {
	 this.reserved2 = reserved2;
 }
 
 public String getReserved3() {
	 return reserved3;
 }
 
 public void setReserved3(String reserved3) {
	 this.reserved3 = reserved3;
 }
 
 public String getReserved4() {
	 return reserved4;
 }
 
 public void setReserved4(String reserved4) {
	 this.reserved4 = reserved4;
 }

/**
 * Takes 21 arguments in field order minus PcpID, which stays null. All arguments except imageList
 * are Strings, so swapping two neighbours such as worseningReason and soothingReason still
 * compiles, and the argument order must be checked by hand.
 */
public Case(String caseID, String patientAge, String ailmentPeriod,
		String familyHistoryWrtAilment, String firstRashOrLegionArea,
		String otherAffectedSkinAreas, String worseningReason,
		String soothingReason, String responseToPriorTreatment,
		String priorMedication, String likelyDiagnosis, String followUpPlan,
		String followUpWaitDays, String otherComments,
		String additionalComments, String nameAndRoleComments,
		ImageListType imageList, String reserved1, String reserved2,
		String reserved3, String reserved4) {
	// Calls Object's constructor, which does nothing; the field assignments below do all the work.
	super();
	CaseID = caseID;
	PatientAge = patientAge;
	this.ailmentPeriod = ailmentPeriod;
	this.familyHistoryWrtAilment = familyHistoryWrtAilment;
	this.firstRashOrLegionArea = firstRashOrLegionArea;
	this.otherAffectedSkinAreas = otherAffectedSkinAreas;
	this.worseningReason = worseningReason;
	this.soothingReason = soothingReason;
	this.responseToPriorTreatment = responseToPriorTreatment;
	PriorMedication = priorMedication;
	this.likelyDiagnosis = likelyDiagnosis;
	this.followUpPlan = followUpPlan;
	this.followUpWaitDays = followUpWaitDays;
	this.otherComments = otherComments;
	this.additionalComments = additionalComments;
	this.nameAndRoleComments = nameAndRoleComments;
	ImageList = imageList;
	this.reserved1 = reserved1;
	this.reserved2 = reserved2;
	this.reserved3 = reserved3;
	this.reserved4 = reserved4;
}

}
