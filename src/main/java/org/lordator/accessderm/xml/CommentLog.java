/*
 * Wraps a list of CommentNode entries that starts as an empty ArrayList.
 */
package org.lordator.accessderm.xml;

import java.util.ArrayList;
import java.util.List;

public class CommentLog {

    /**
    * The CommentData
    */
    List<CommentNode> CommentData = new ArrayList<CommentNode>();   
     
     public CommentLog() {
     	
     }
     
     /**
      * Adopts the given list itself, replacing the empty default; null is stored as is.
      */
     public CommentLog(List<CommentNode> commentData){
      CommentData = commentData;
     }
     
     public List<CommentNode> getCommentData(){	    	
         return CommentData;
     }
     
     public void setCommentData(List<CommentNode> commentData) {
         CommentData = commentData;
     }

}
