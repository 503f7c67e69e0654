/*
 * Grants an admin-chosen user or group rights on one document class, optionally tied to a
 * condition, and records interface protectors. execute refuses non-admins. For standardProtection
 * it checks the target's general document-class right and lets addRight grant the chosen right
 * strings. For a conditional right it also validates the settings, builds an SQL-style condition
 * on an index column and stores it. For interfaceProtection it stores only the protector name.
 * Each validation failure is an IllegalArgumentException whose text becomes the error message, and
 * the finally block reloads the protection list before the forward to showNewDocClassProtections.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassConditionProtectionTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.constant.DocumentAuthorizationConditionType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDocClassProtectionAction extends Action {

	private static final Logger log = LoggerFactory.getLogger(AddDocClassProtectionAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		I18N oMessage = new I18N(request);
		log.debug("******************************AddDocClassProtectionAction********************");
		// Non-admins are sent to the welcome forward before any parameter is read.
		if (!Authorization.checkIsUserAdmin((String) request.getSession().getAttribute("username"))) {
			return mapping.findForward("welcome");
		}

		
		ProtectionForm protectionForm = (ProtectionForm) form;
		String docclassId = request.getParameter("docclassId");
		String protectionSource = request.getParameter("protectionSource");

		try {
			// Every check throws IllegalArgumentException with localized text, which the catch
			// block turns into the error message.
			if (StringUtils.isBlank(docclassId)) {
				throw new IllegalArgumentException(oMessage.getString("protection.docClassId.error"));
			}
			if (protectionSource.equalsIgnoreCase("standardProtection")) {
				if (StringUtils.isBlank(protectionForm.getUserName())) {
					throw new IllegalArgumentException(oMessage.getString("protection.resource.error"));
				}
				String isGroup = protectionForm.getIsGroup();
				boolean bGroup = (new Boolean(isGroup)).booleanValue();
				// Checks the target's general System.Archive.DocClasses right; a result of 0 stops
				// the grant with the override error.
				int nDocClassRight = Authorization.CheckRight("System.Archive.DocClasses", protectionForm.getUserName(), bGroup, false);
				if (nDocClassRight == 0) {
					throw new IllegalArgumentException(oMessage.getString("protection.error.override"));
				}

				boolean isCondition = protectionForm.getConditionRight();
				if (!isCondition) {
					addRight(request, protectionForm, docclassId, protectionSource, bGroup);
				} else {
					String conditionType = protectionForm.getConditionType();
					String indexValues = protectionForm.getIndexValues();
					String indexId = protectionForm.getIndexId();
					if(Tools.isNullOrEmpty(conditionType)) {
						throw new IllegalArgumentException(oMessage.getString("protection.typeCondition.error"));
					}
					DocumentAuthorizationConditionType authorizationType =DocumentAuthorizationConditionType.getType(conditionType);
					
					DocumentClassIndexFinder dcif = FinderFactory.getDocumentClassIndexFinder();
					// The index type is looked up only when an index id is given; it drives the
					// boolean check and the conversion below.
					IndexType indexType = StringUtils.isBlank(indexId) ? null : dcif.get(new Long(indexId)).getType();
					if(!areRelevantConditionTypeSettings(authorizationType, indexValues, indexId, indexType)) {
						throw new IllegalArgumentException(oMessage.getString("protection.index.error"));
					}
					
					// Boolean values are converted to the database's own boolean form and written
					// back to the form, because prepareCompareCondition reads the value from the
					// form, not from this local variable.
					if (indexType == IndexType.BOOLEAN) {
						indexValues = NativeDatabase.getImplementation().getBooleanValue(Boolean.valueOf(indexValues));
						protectionForm.setIndexValues(indexValues);
					} 	
					// The plain right is granted first, then the condition row is stored with the
					// user, group flag, condition type value and condition text.
					addRight(request, protectionForm, docclassId, protectionSource, bGroup);	
					String condition = prepareCondition(protectionForm, authorizationType);
					DBManagement dbm = new DBManagement();
					DocClassConditionProtectionTable docClassConditionProtectionTable = new DocClassConditionProtectionTable(
							docclassId, protectionForm.getUserName(), String.valueOf(bGroup), authorizationType.getValue(), condition);
					dbm.addDocClassConditionProtection(docClassConditionProtectionTable);
				}
			} else if (protectionSource.equalsIgnoreCase("interfaceProtection")) {
				String sProtector = protectionForm.getProtector();
				// An empty protector name stores nothing but still reports success.
				if (!Tools.isNullOrEmpty(sProtector)) {
					DBManagement dbm = new DBManagement();
					DocClassConditionProtectionTable docClassConditionProtectionTable = new DocClassConditionProtectionTable(
							docclassId, sProtector);
					dbm.addDocClassConditionProtection(docClassConditionProtectionTable);
				}
			}
			request.setAttribute("messageType", "success");
			request.setAttribute("message", oMessage.getString("Pomyslnie_dodano_uprawnienia_do_klasy_dokumentow"));
			request.setAttribute("auditSuccess", true);
		} catch (IllegalArgumentException iae) {
			request.setAttribute("messageType", "error");
			request.setAttribute("message", iae.getMessage());
		} finally {
			// Runs after both success and error, so the page always gets the current list and the
			// ids it was called with.
			ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils
					.getUserRightList(request, docclassId, protectionSource);
			request.setAttribute("alDocClassProtection", alDocClassProtection);
			request.setAttribute("docclassId", docclassId);
			request.setAttribute("protectionSource", protectionSource);
		}

		return mapping.findForward("showNewDocClassProtections");
	}

	/**
	 * Only COMPAREVALUES gets a full comparison. USEROUS, USERSUBOUS, USEROUSYMBOLS and
	 * USERSUBOUSYMBOLS store just the index column, so index 7 gives idx0007. Other types give
	 * null.
	 */
	private String prepareCondition(ProtectionForm protectionForm, DocumentAuthorizationConditionType type) {
		String condition = null;
		switch (type) {
			case COMPAREVALUES:
				condition = prepareCompareCondition(protectionForm);
				break;
			case USEROUS:
			case USERSUBOUS:
			case USEROUSYMBOLS:
			case USERSUBOUSYMBOLS:
				condition = "idx000" + protectionForm.getIndexId();
				break;
			default:
				break;
		}
		return condition;
	}

	/**
	 * Builds the comparison from the operator and value on the form. For LIKE, every * becomes %,
	 * so ab* gives idx0007 LIKE 'ab%'. For IN, each non-empty line becomes a quoted item, so lines
	 * a and b give idx0007 IN ('a','b'). Any other operator is written as given, so = with x gives
	 * idx0007 = 'x'.
	 */
	private String prepareCompareCondition(ProtectionForm protectionForm) {
		String sCondition = null;
		String sIndexId = "idx000" + protectionForm.getIndexId();
		String sValue = protectionForm.getIndexValues();
		if (protectionForm.getVarOperator().compareToIgnoreCase("LIKE") == 0) {
			if (sValue.indexOf("*") != -1 || sValue.indexOf("%") != -1) {
				sValue = sValue.replace('*', '%');
			}

		} else if (protectionForm.getVarOperator().compareToIgnoreCase("IN") == 0) {
			// Splits on CRLF or on any single line-break character, so Windows, Unix and Unicode
			// line ends all separate values.
			String regex = "\r\n|[\n\r\u2028\u2029\u0085\f]";
			String[] sValueLines = sValue.split(regex);
			StringBuilder sbCondition = new StringBuilder(sIndexId);
			sbCondition.append(" IN (");
			for (String sValueLine : sValueLines) {
				if (!Tools.isNullOrEmpty(sValueLine)) {
					sbCondition.append("'");
					sbCondition.append(quoteLiteral(sValueLine));
					sbCondition.append("',");
				}
			}
			// Drops the comma after the last item; if no line had text there is no comma, and the
			// list stays empty.
			if (sbCondition.charAt(sbCondition.length() - 1) == ',') {
				sbCondition.deleteCharAt(sbCondition.length() - 1);
			}
			sbCondition.append(")");
			sCondition = sbCondition.toString();
		}
		if (sCondition == null) {
			sCondition = sIndexId + " " + protectionForm.getVarOperator() + " '" + quoteLiteral(sValue) + "'";
		}
		return sCondition;
	}

	/**
	 * Doubles single quotes so the value stays inside its quoted literal; it's becomes it''s.
	 */
	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Each level also grants the lower levels: read gives read; modify gives modify and read;
	 * delete gives delete, modify and read. Any other level grants none of these, but the release,
	 * printing and tasks rights below still apply.
	 */
	private void addRight(HttpServletRequest request, ProtectionForm protectionForm, String docclassId,
			String protectionSource, boolean bGroup) {
		if (protectionForm.getRightLevel().compareTo("read") == 0) {
			Authorization.AddRight("System.Archive.DocClasses." + docclassId + "." + protectionForm.getRightLevel(),
					protectionForm.getUserName(), bGroup, true);
		}

		if (protectionForm.getRightLevel().compareTo("modify") == 0) {
			Authorization.AddRight("System.Archive.DocClasses." + docclassId + "." + protectionForm.getRightLevel(),
					protectionForm.getUserName(), bGroup, true);
			Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".read", protectionForm.getUserName(), bGroup,
					true);
		}

		if (protectionForm.getRightLevel().compareTo("delete") == 0) {
			Authorization.AddRight("System.Archive.DocClasses." + docclassId + "." + protectionForm.getRightLevel(),
					protectionForm.getUserName(), bGroup, true);
			Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".modify", protectionForm.getUserName(), bGroup,
					true);
			Authorization.AddRight("System.Archive.DocClasses." + docclassId + ".read", protectionForm.getUserName(), bGroup,
					true);
		}

		// Both add-document flags together give the single release right; one flag alone gives
		// release.archive or release.process.
		if (protectionForm.getAddDocumentInArchive() || protectionForm.getAddDocumentInProcess()) {

			if (protectionForm.getAddDocumentInArchive() && protectionForm.getAddDocumentInProcess()) {
				Authorization.addRight("System.Archive.DocClasses." + docclassId + ".release", protectionForm.getUserName(),
						bGroup);
			} else if (protectionForm.getAddDocumentInArchive()) {
				Authorization.addRight("System.Archive.DocClasses." + docclassId + ".release.archive", protectionForm.getUserName(),
						bGroup);
			} else if (protectionForm.getAddDocumentInProcess()) {
				Authorization.addRight("System.Archive.DocClasses." + docclassId + ".release.process", protectionForm.getUserName(),
						bGroup);
			}
		}
		if (protectionForm.getPrintingRight()) {
			Authorization.addRight("System.Archive.DocClasses." + docclassId + ".printing", protectionForm.getUserName(), bGroup);
		}
		if (protectionForm.getShowAllDocumentsRight()) {
			Authorization.addRight("System.Archive.DocClasses." + docclassId + ".tasks", protectionForm.getUserName(), bGroup);
		}

		// The list is set here and set again in execute's finally block, which replaces this
		// value.
		ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId,
				protectionSource);
		request.setAttribute("alDocClassProtection", alDocClassProtection);
	}

	/**
	 * Checks that the chosen condition type has the inputs it needs. COMPAREVALUES needs an index
	 * and a value, and a boolean index accepts only true or false in any case. The four USER...S
	 * types need an index, the three process types need nothing, and any other type fails.
	 */
	private boolean areRelevantConditionTypeSettings(DocumentAuthorizationConditionType authorizationType,
			String indexValues, String indexId, IndexType indexType) {
		switch (authorizationType) {
			case COMPAREVALUES:
				if (StringUtils.isBlank(indexId) || StringUtils.isBlank(indexValues)) {
					return false;
				}
				if (indexType == IndexType.BOOLEAN) {
					return indexValues.equalsIgnoreCase(Boolean.TRUE.toString().toLowerCase())
							|| indexValues.equalsIgnoreCase(Boolean.FALSE.toString().toLowerCase());
				}
				return true;
			case USEROUS:
			case USERSUBOUS:
			case USEROUSYMBOLS:
			case USERSUBOUSYMBOLS:
				return StringUtils.isNotBlank(indexId);
			case USEROUPROCESS:
			case USERPROCESS:
			case USERSUBOUPROCESS:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The index columns of a class's protection conditions: a condition names an index by its
	 * column, idx000 and the index's id ("idx0007 = 'x'", or the column alone).
	 */
	public static class DocClassProtectionHelper {

		/**
		 * Group 1 captures the digits after idx000, which form the index id.
		 */
		private static final Pattern INDEX_COLUMN = Pattern.compile("idx000(\\d+)");

		public static String getIndexColumnName(String indexId) {
			return "idx000" + indexId;
		}

		/** The id of the index whose column the condition names first, or null. */
		public static String getIndexFromCondition(String condition) {
			Matcher matcher = INDEX_COLUMN.matcher(condition);
			return matcher.find() ? matcher.group(1) : null;
		}
	}
}
