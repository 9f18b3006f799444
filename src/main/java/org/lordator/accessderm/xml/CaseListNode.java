/*
 * Holds one row of a case list as Serializable data: IDs, state, names, a timestamp, text, an
 * image URL and a locked flag. Setters store text as given. getPcpName, getDescription and
 * getStatusMessage pass it through Html.fromHtml on the way out, so stored and returned text can
 * differ, while the other getters return values unchanged.
 */
package org.lordator.accessderm.xml;

import android.text.Html;

import java.io.Serializable;

public class CaseListNode implements Serializable{

 /**
  * A fixed ID keeps Java serialization from rejecting older streams after field edits, so it must
  * be changed by hand when a change makes those streams incompatible.
  */
 private static final long serialVersionUID = 1L;
 
 /**
 * The CaseID
 */
 private String CaseID;
	
 /**
 * The State
 */
 private String state;
 
 /**
 * The PcpName
 */
 private String pcpName;
 

 /**
 * The SubmitTimeStamp
 */
 private String submitTimestamp;

 /**
 * The Description/Chief Complaint
 */
 private String description;

 /**
 * The image URL
 */
 private String imageUrl;

 /**
 * The Status Message
 */
 private String statusMessage;

 /**
 * The workingDermID
 */
 private String workingDermID;
 
 /**
  * A primitive, so it is false for a node built with the empty constructor.
  */
 private boolean locked;

 public CaseListNode() {
 
 }
 
 /**
  * The boolean locked is the fourth argument, between pcpName and submitTimestamp; all the other
  * arguments are Strings.
  */
 public CaseListNode(String caseID, String state, String pcpName, boolean locked,
     String submitTimestamp, String description, String imageUrl,
     String statusMessage, String workingDermID) {
  super();
  CaseID = caseID;
  this.state = state;
  this.pcpName = pcpName;
  this.locked = locked;
  this.submitTimestamp = submitTimestamp;
  this.description = description;
  this.imageUrl = imageUrl;
  this.statusMessage = statusMessage;
  this.workingDermID = workingDermID;
 }

public String getCaseID() {
	 return CaseID;
 }
 
 public void setCaseID(String caseID) {
	 CaseID = caseID;
 }
 
 public String getState() {
	 return state;
 }
 
 public void setState(String state) {
	 this.state = state;
 }
 
 public String getPcpName() {
	 // Html.fromHtml strips tags and decodes entities, so "A&amp;B" reads back as "A&B". The
	 // setter stores the raw text.
	 return Html.fromHtml(pcpName).toString();
 }
 
 public void setPcpName(String pcpName) {
	 this.pcpName = pcpName;
 }
 
 public String getSubmitTimestamp() {
	 return submitTimestamp;
 }
 
 public void setSubmitTimestamp(String submitTimestamp) {
	 this.submitTimestamp = submitTimestamp;
 }
 
 public String getDescription() {
	 return Html.fromHtml(description).toString();
 }
 
 public void setDescription(String description) {
	 this.description = description;
 }
 
 /**
  * Returned raw, unlike the HTML-decoded getters.
  */
 public String getImageUrl() {
	 return imageUrl;
 }
 
 public void setImageUrl(String imageUrl) {
	 this.imageUrl = imageUrl;
 }
 
 public String getStatusMessage() {
	 return Html.fromHtml(statusMessage).toString();
 }
 
 public void setStatusMessage(String statusMessage) {
	 this.statusMessage = statusMessage;
 }
 
 public boolean getLocked() {
  return locked;
 }
 
 public void setLocked(boolean locked) {
  this.locked = locked;
 }
 
 public String getWorkingDermID() {
	 return workingDermID;
 }
 
 public void setWorkingDermID(String workingDermID) {
	 this.workingDermID = workingDermID;
 }

}
