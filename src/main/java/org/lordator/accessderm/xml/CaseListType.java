/*
 * Wraps a list of CaseListNode entries, which starts as an empty ArrayList.
 */
package org.lordator.accessderm.xml;

import java.util.ArrayList;
import java.util.List;

public class CaseListType {

 /**
 * The CaseItem 
 */
 List<CaseListNode> CaseItem = new ArrayList <CaseListNode> ();
 public CaseListType() {
 
 }
 
 /**
  * Keeps the caller's list itself, not a copy, and accepts null.
  */
 public CaseListType(List<CaseListNode> caseItem){
  CaseItem = caseItem;
 }
 
 public List<CaseListNode> getCaseItem(){
  return CaseItem;
 }
 
 public void setCaseItem(List<CaseListNode> caseItem) {
  CaseItem = caseItem;
 }
}
