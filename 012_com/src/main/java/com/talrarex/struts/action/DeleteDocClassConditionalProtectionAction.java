/*
 * Deletes one conditional protection of a document class by its id and shows the protections that
 * remain for the same user or group and class. The remaining entries get a localized condition
 * type and a condition text built by the helper of AddDocClassProtectionAction before they go to
 * the view.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteDocClassConditionalProtectionAction extends Action
{

	public ActionForward execute( ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response )
	{

		String protectionId = request.getParameter( "protectionId" );
		String docclassId = request.getParameter( "docclassId" );
		String userName = request.getParameter( "userName" );
		String isGroup = request.getParameter( "isGroup" );

		DocumentProtectionService dps = SpringContext.getBean( DocumentProtectionService.class );
		// The delete runs before the list is read, so the returned list already lacks the removed
		// entry; any exception leaves execute uncaught.
		dps.deleteDocumentProtection( Long.valueOf( protectionId ) );

		Long dcId = Long.valueOf( docclassId );
		// Boolean.valueOf yields true only for "true" in any case; a missing or other value means
		// a single user.
		Boolean bGroup = Boolean.valueOf( isGroup );
		List<DocumentProtection> lConditionalProtectionTables = dps.getDocumentProtectionForResource( userName,
			bGroup,
			dcId );

		for( DocumentProtection docClassConditionProtectionTable : lConditionalProtectionTables )
		{
			// The stored condition type is replaced with its localized message and the condition
			// text is rebuilt for display only.
			docClassConditionProtectionTable.setConditionType( MessageHelper.getMessage( docClassConditionProtectionTable
				.getConditionType() ) );
			docClassConditionProtectionTable.setCondition( AddDocClassProtectionAction.DocClassProtectionHelper.buildCondition( docClassConditionProtectionTable ) );
		}

		// The raw parameters are sent back so the page can keep addressing the same class and
		// resource.
		request.setAttribute( "docclassId", docclassId );
		request.setAttribute( "userName", userName );
		request.setAttribute( "isGroup", isGroup );

		// Success is reported without a check, because any failure above has already thrown.
		request.setAttribute( "messageType", "success" );
		request.setAttribute( "message", MessageHelper.getMessage( "documentclass.protection.conditionDeleted.text" ) );
		request.setAttribute( "lConditionalProtectionTables", lConditionalProtectionTables );
		return mapping.findForward( "showChangedConditionalProtections" );
	}
}
