/*
 * Static checks for use in validation: whether a given user commented an activity, whether a
 * process has a document of a named class attached, and whether a group of form variables is
 * entirely empty. Each method returns as soon as the answer is known.
 */
package com.valdador.pwfl.client.util.extension.validation;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.Map;

import jxl.common.Logger;

public class ValidationFunctions {
    
   private static Logger logger = Logger.getLogger(ValidationFunctions.class);
   
   public static boolean activityIsCommented(String activityId, String userId) {

         CommentService commentService = ServiceFactory.getCommentService();
         // Returns true on the first comment whose user id equals userId; an activity with no
         // comments gives false.
         for (Comment comment : commentService.getCommentsForActivity(activityId)) {
             if (comment.getUserId().equals(userId) ) {
                 return true;
             }
         }
         return false;
   }
  
  
  public static boolean documentFromClassIsAttached( String processId, String sDocClass) {

         DocumentClassService docClassService = ServiceFactory.getDocumentClassService();
         // The class is resolved by name once, and each document of the process is then compared
         // with it by class id.
         DocumentClass dcDocClass = docClassService.getDocumentClass(sDocClass);
         DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
         for (WfDocument document : documentFinder.getDocumentsFromProcess( processId, "documentClass")) {
            if ( document.getDocumentClassId().equals(dcDocClass.getId()) ) {
               logger.info("Znaleziono podłączony dokument z klasy " + sDocClass);
               return true;
            }
         }
         return false;
   }
  
  public static boolean tableIsEmpty( Map<String, String> formVariables, String[] tableVariablesIds) {
     
      // Returns false at the first variable with a non-empty value, so an empty id array yields
      // true.
      for ( String var : tableVariablesIds) {
         if (formVariables.get(var).length() > 0) {
            return false;
         }
      }
      return true;
   }

}
