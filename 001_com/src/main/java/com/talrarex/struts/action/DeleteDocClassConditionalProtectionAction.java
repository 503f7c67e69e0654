/*
 * Deletes one conditional document-class protection for an admin. It then reloads the remaining
 * conditional protections of the same user or group for that document class and prepares them for
 * display. Each reloaded entry gets its condition type replaced by a localized message and its
 * condition rewritten by buildCondition. buildCondition swaps index column tokens for index names
 * and, for boolean indexes, swaps native boolean literals for true/false. The request parameters
 * are protectionId, docclassId, userId and isGroup.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteDocClassConditionalProtectionAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Unlike getSession(false), getSession() creates a session when none exists, so the admin
		// check then receives a null username.
		if (!Authorization.checkIsUserAdmin((String) request.getSession().getAttribute("username"))) {
			return mapping.findForward("welcome");
		}

		String protectionId = request.getParameter("protectionId");
		String docclassId = request.getParameter("docclassId");
		String userId = request.getParameter("userId");
		String isGroup = request.getParameter("isGroup");
		
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		// A missing or non-numeric protectionId makes Long.valueOf throw NumberFormatException,
		// which is not caught here; docclassId below behaves the same way.
		dps.deleteDocumentProtection(Long.valueOf(protectionId));
		
		Long dcId = Long.valueOf(docclassId);
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		Boolean bGroup =  Boolean.valueOf(isGroup);
		List<DocumentProtection> lConditionalProtectionTables = dps.getDocumentProtectionForUser(userId, bGroup, dcId);
		
		// The native literals are fetched once, outside the loop, and passed into every
		// buildCondition call.
		String nativeTrueValue = NativeDatabase.getImplementation().getBooleanValue(true);
		String nativeFalseValue = NativeDatabase.getImplementation().getBooleanValue(false);
		
		for (DocumentProtection docClassConditionProtectionTable : lConditionalProtectionTables) {
			// Entries are modified in place before the list is put on the request for the view.
			docClassConditionProtectionTable.setConditionType(MessageHelper.getMessage(docClassConditionProtectionTable.getConditionType()));
			docClassConditionProtectionTable.setCondition(buildCondition(docClassConditionProtectionTable, nativeTrueValue, nativeFalseValue));
		}
		
		request.setAttribute("lConditionalProtectionTables",
				lConditionalProtectionTables);

		return mapping.findForward("showChangedConditionalProtections");
	}

	//Dla wyswietlenia prawdziwych nazw pol indeksowych i wygodnego odczytu dla tresc
	private String buildCondition(DocumentProtection docClassConditionProtectionTable, String nativeTrueValue, String nativeFalseValue) {
		DBManagement dbm = new DBManagement();
		
		String condition = docClassConditionProtectionTable
				.getCondition();
		// A protection without a condition is displayed as an empty string.
		if (condition == null)
			return "";
		// Matches "idx000" followed by one or more digits; stripping the prefix leaves the index
		// id, so "idx00012" looks up index "12".
		Pattern patter = Pattern.compile("[i][d][x][0][0][0]\\d+");
		Matcher m = patter.matcher(condition);
		// m was created on the original text, so find keeps scanning the unmodified condition
		// while condition itself is rewritten; a token that appears again is found again, and
		// replacing it a second time changes nothing.
		while (m.find()) {
			String idxName = m.group();
			String idxid = idxName.replace("idx000", "");
			dbm = new DBManagement();
			IndexTable it = dbm.getIndex(idxid);
			String name = it.getIndexName();
			// The lookahead (?!\d) stops "idx0001" from matching the front of "idx00012", and
			// quoteReplacement keeps any $ or \ in an index name literal.
			condition = condition.replaceAll(idxName + "(?!\\d)",
					Matcher.quoteReplacement(name));
			
			// Runs only for boolean indexes and only when the native true literal is "1". With
			// index name Active, "Active = 1" becomes "Active = true" and "Active = '1'" becomes
			// "Active = 'true'", since $1 keeps the optional quote. The lookahead leaves "Active =
			// 10" unchanged.
			if (IndexType.getType(it.getIndexType()) == IndexType.BOOLEAN && nativeTrueValue.equals("1")) {
				String splitter = " = ";
				//zamiana natywnych wartosci logicznych na true i false
				condition = condition.replaceAll(Pattern.quote(name + splitter) + "('?)" + Pattern.quote(nativeTrueValue) + "(?!\\d)",
						Matcher.quoteReplacement(name + splitter) + "$1" + Boolean.TRUE.toString().toLowerCase())
						.replaceAll(Pattern.quote(name + splitter) + "('?)" + Pattern.quote(nativeFalseValue) + "(?!\\d)",
						Matcher.quoteReplacement(name + splitter) + "$1" + Boolean.FALSE.toString().toLowerCase());
			}
		}
		return condition;
	}

}
