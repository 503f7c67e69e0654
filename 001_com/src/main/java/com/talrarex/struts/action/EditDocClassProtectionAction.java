/*
 * Builds the admin screen for editing one user's or group's protection on one document class.
 * Non-admin sessions are sent to "welcome". For everyone else, seven rights under the class's
 * rights path are checked and turned into form flags and a single right level. The class-level
 * logical connection is then read, and the conditional protection rows are loaded. Each row's
 * condition is rewritten for display by buildCondition, which swaps index tokens for index names
 * and, for boolean indexes, native literals for true or false. An SQLException produces a
 * localized error and forwards to "showNewDocClassProtections".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.DocumentClassProtection;
import com.valdador.pwfl.archive.DocumentClassProtectionPk;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditDocClassProtectionAction extends Action
{

   public static Logger log = Logger.getLogger(EditDocClassProtectionAction.class);
   
   public ActionForward execute(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
   {
      log.debug("******************************EditDocClassProtectionAction********************");
      // The admin check comes before any parameter is read, so a non-admin request never touches
      // the database.
      if (!Authorization.checkIsUserAdmin((String) request.getSession().getAttribute("username"))) {
         return mapping.findForward("welcome");
      }
   	  ProtectionForm protectionForm = (ProtectionForm)form;      
   	  String docclassId = request.getParameter("docclassId");
   	  // Long.valueOf throws NumberFormatException for a missing or non-numeric docclassId. This
   	  // happens outside the try, so the SQLException handler below does not catch it.
   	  Long dcId = Long.valueOf(docclassId);
   	  String userId = request.getParameter("userId");
   	  String isGroup = request.getParameter("isGroup");
   	  // new Boolean(String) is true only for "true" in any case; null or any other text gives
   	  // false. The last two checkRight arguments, bGroup and !bGroup, always differ, so exactly
   	  // one of them is true.
   	  boolean bGroup = (new Boolean(isGroup)).booleanValue();
      try
      {
    	  // Each path is the class prefix plus one right suffix. For example, docclassId 42 gives
    	  // "System.Archive.DocClasses.42.delete".
    	  int iUserDeleteRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".delete", userId, bGroup, !bGroup);
	      int iUserModifyRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".modify", userId, bGroup, !bGroup);
	      int iUserReadRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".read", userId, bGroup, !bGroup);
	      int iUserReleaseArchiveRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".release.archive", userId, bGroup, !bGroup);
	      int iUserReleaseProcessRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".release.process", userId, bGroup, !bGroup);
	      int iUserPrintingRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".printing", userId, bGroup, !bGroup);
	      int iUserAllDocumentsRight = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".tasks", userId, bGroup, !bGroup);
	      
	      // A result of 1 or 0 counts as granted, and any other value clears the flag. The same
	      // rule applies to each of the four flags below.
	      if( ( iUserReleaseArchiveRights == 1 ) || ( iUserReleaseArchiveRights == 0 ) )
	      {
	    	  protectionForm.setAddDocumentInArchive(true);
	      }
	      else
	      {
	    	  protectionForm.setAddDocumentInArchive(false);
	      }
	      if( ( iUserReleaseProcessRights == 1 ) || ( iUserReleaseProcessRights == 0 ) )
	      {
	    	  protectionForm.setAddDocumentInProcess(true);
	      }
	      else
	      {
	    	  protectionForm.setAddDocumentInProcess(false);
	      }
	      if( ( iUserPrintingRights == 1 ) || ( iUserPrintingRights == 0 ) )
	      {
	    	  protectionForm.setPrintingRight(true);
	      }
	      else
	      {
	    	  protectionForm.setPrintingRight(false);
	      }
	      if( ( iUserAllDocumentsRight == 1 ) || ( iUserAllDocumentsRight == 0 ) )
	      {
	    	  protectionForm.setShowAllDocumentsRight(true);
	      }
	      else
	      {
	    	  protectionForm.setShowAllDocumentsRight(false);
	      }
	      // The level is the first granted right in the order delete, modify, read. If none of the
	      // three returns 0 or 1, the form's right level is left unchanged.
	      if( ( iUserDeleteRights == 1 ) || ( iUserDeleteRights == 0 ) )
	      {
	    	  protectionForm.setRightLevel("delete");
	      }
	      else if( ( iUserModifyRights == 1 ) || ( iUserModifyRights == 0 ) )
	      {
	    	  protectionForm.setRightLevel("modify");
	      }
	      else if( ( iUserReadRights == 1 ) || ( iUserReadRights == 0 ) )
	      {
	    	  protectionForm.setRightLevel("read");
	      }
	      // This is null when no class protection record exists for this class, group flag and
	      // user or group id.
	      String conditionsLogicalConn = getConditionsLogicalConn(dcId, bGroup, userId);

	      protectionForm.setUserName(userId);
	      protectionForm.setIsGroup(isGroup);
	      protectionForm.setConditionsLogicalConnection(conditionsLogicalConn);
	
	      DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		     
	      // bIsGroup is parsed from the same isGroup parameter, so it equals bGroup.
	      boolean bIsGroup = Boolean.valueOf(isGroup).booleanValue();
	      List<DocumentProtection> lConditionalProtectionTables = dps.getDocumentProtectionForUser(userId, bIsGroup, dcId);
	      		  
	      // The native boolean literals are fetched once, before the loop, because buildCondition
	      // needs them for every row.
	      String nativeTrueValue = NativeDatabase.getImplementation().getBooleanValue(Boolean.TRUE);
	      String nativeFalseValue = NativeDatabase.getImplementation().getBooleanValue(Boolean.FALSE);
	      for(DocumentProtection docClassConditionProtectionTable : lConditionalProtectionTables) 
	      {
            // The stored condition type is replaced by the message text that MessageHelper returns
            // for it. The row objects are changed in place before they are put on the request.
            docClassConditionProtectionTable.setConditionType(MessageHelper.getMessage(docClassConditionProtectionTable.getConditionType()));
            docClassConditionProtectionTable.setCondition(buildCondition(docClassConditionProtectionTable, nativeTrueValue, nativeFalseValue));
       	  }
	      request.setAttribute("docclassId", docclassId);
	      request.setAttribute("lConditionalProtectionTables", lConditionalProtectionTables);
	      // conditionalEditOnly is passed through exactly as received, including null when it is
	      // absent.
	      request.setAttribute("conditionalEditOnly", request.getParameter("conditionalEditOnly"));
	      return mapping.findForward("showChangeDocClassProtection");
      }
      catch(SQLException e)
      {
    	  I18N oMessage = new I18N(request); 
    	  request.setAttribute("message", oMessage.getString("Nieznany_blad"));
    	  request.setAttribute("messageType", "error");
    	  log.error(e.getLocalizedMessage(), e);
    	  return mapping.findForward("showNewDocClassProtections");
      }
      
   }

   /**
    * Returns "" for a null condition. Otherwise, each token made of "idx000" plus digits is
    * replaced by that index's name from DBManagement.getIndex. For boolean indexes, the native
    * true/false literals are also rewritten as the words true and false, but only when the native
    * true value is "1".
    */
   private String buildCondition(DocumentProtection docClassConditionProtectionTable,  String nativeTrueValue, String nativeFalseValue)
   {
       DBManagement dbm = new DBManagement();
       String condition = docClassConditionProtectionTable.getCondition();
       if (condition == null) 
       {
          return "";
       } 

         // replace indexes ids with indexes names

         Pattern patter = Pattern.compile("[i][d][x][0][0][0]\\d+");
         Matcher m = patter.matcher(condition);
         // The matcher scans the original condition while the condition string is rewritten. A
         // token that appears twice is found twice, but the second replaceAll finds nothing left
         // to change.
         while (m.find()) 
         {
            String idxName = m.group();              
            log.debug(idxName);
            String idxid = idxName.replace("idx000", "");

            log.debug(idxid);
            dbm = new DBManagement(); 
            IndexTable it = dbm.getIndex(idxid);
            String name = it.getIndexName();
            
            // The (?!\d) lookahead stops the token for id 1 from replacing the front of the token
            // for id 12. quoteReplacement keeps a $ or \ in an index name from being read as a
            // group reference.
            condition = condition.replaceAll(idxName + "(?!\\d)", Matcher.quoteReplacement(name));               
            if (IndexType.getType(it.getIndexType()) == IndexType.BOOLEAN) 
            {	             
	             if(nativeTrueValue.equals("1"))
	             {
	            	 String splitter = " = ";
		             // The prefix must not follow a word character. It then matches "name = "
		             // literally, with an optional quote captured as group 1 and put back by $1.
		             // With index name Paid, "Paid = '1'" becomes "Paid = 'true'". If the false
		             // literal is 0, "Paid = 0" becomes "Paid = false". The trailing (?!\d) keeps
		             // "Paid = 10" from matching.
		             String prefix = "(?<!\\w)" + Pattern.quote(name + splitter) + "('?)";
		             String prefixReplacement = Matcher.quoteReplacement(name + splitter) + "$1";
		             condition = condition.replaceAll(prefix + Pattern.quote(nativeTrueValue) + "(?!\\d)", prefixReplacement + Boolean.TRUE.toString().toLowerCase()).replaceAll(prefix + Pattern.quote(nativeFalseValue) + "(?!\\d)", prefixReplacement + Boolean.FALSE.toString().toLowerCase()) ; 
	             }            		
            }           
         }
      return condition; 
   }
   /**
    * Looks up the class protection by a composite key of class id, group flag and user or group
    * id, and returns its logical connection or null.
    */
   private String getConditionsLogicalConn(Long docClassId, boolean isGroup, String resourceId) 
   {
	   DocumentProtectionService dpService = SpringContext.getBean(DocumentProtectionService.class);
	   DocumentClassProtectionPk dcpPk = new DocumentClassProtectionPk(docClassId, isGroup, resourceId);
		
	   DocumentClassProtection dcp = dpService.getDocumentClassProtection(dcpPk);
	   return (null != dcp ? dcp.getLogicalConnection() : null);
   }
}
