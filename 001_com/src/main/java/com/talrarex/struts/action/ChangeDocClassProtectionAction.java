/*
 * Replaces the rights one user or group holds on a document class, driven by a Struts form and
 * request parameters, then reloads that class's protection list. After the admin check it
 * validates the class id and the condition settings, and deletes the stored class right. It then
 * adds level, release, printing and task rights through Authorization. Through the Spring-provided
 * DocumentProtectionService it can also store a class-level protection and a row-level
 * DocumentProtection, whose condition is an SQL fragment built from the form. Any
 * IllegalArgumentException becomes an error message, and the list is rebuilt in a finally block
 * either way.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassProtection;
import com.valdador.pwfl.archive.DocumentClassProtectionPk;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Obs³uga modyfikowania uprawnieñ danego u¿ytkownika do klasy dokumentów.
 */
public class ChangeDocClassProtectionAction extends Action {

    /**
     * Logger systemowy
     */
    public static Logger log = Logger.getLogger(ChangeDocClassProtectionAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        log.debug("******************************ChangeDocClassProtectionAction********************");
        HttpSession session = request.getSession(false);

        // A logged-in non-admin goes to "welcome". A request with no session or no username skips
        // this and falls through to "disconnect" below.
        if (session != null && session.getAttribute("username") != null
                && !Authorization.checkIsUserAdmin((String) session.getAttribute("username"))) {
            return mapping.findForward("welcome");
        }
        if (session != null && session.getAttribute("username") != null) {
            ProtectionForm oForm = (ProtectionForm) form;
            String docclassId = request.getParameter("docclassId");
            String protectionSource = request.getParameter("protectionSource");

            // "standardProtection" is the default source, used both for the list reload and when
            // echoing the value back to the page.
            if (StringUtils.isEmpty(protectionSource)) {
                protectionSource = "standardProtection";
            }

            // Only IllegalArgumentException is caught. NumberFormatException is a subclass, so a
            // non-numeric docclassId such as "abc" also ends here, with its own message shown.
            try {
                if (StringUtils.isBlank(docclassId)) {
                    throw new IllegalArgumentException(MessageHelper.getMessage("protection.docClassId.error"));
                }

                String userId = oForm.getUserName();
                String isGroup = oForm.getIsGroup();
                // new Boolean(String) is true only for "true" in any case; null or any other text
                // gives false.
                boolean bGroup = new Boolean(isGroup);
                Long dcId = Long.valueOf(docclassId);

                String conditionType = oForm.getConditionType();
                String indexValues = oForm.getIndexValues();
                String indexId = oForm.getIndexId();

                if (StringUtils.isBlank(conditionType)) {
                	throw new IllegalArgumentException(MessageHelper.getMessage("protection.typeCondition.error"));
                }
                
                // Both checks run before deleteRight, so a request rejected here leaves the stored
                // rights unchanged.
                if (!areRelevantConditionTypeSettings(conditionType, indexValues, indexId)) {
                	throw new IllegalArgumentException(MessageHelper.getMessage("protection.index.error"));
                }

                // This runs before every add below. The key has no level suffix, for example
                // "System.Archive.DocClasses.42".
                Authorization.deleteRight("System.Archive.DocClasses." + docclassId, userId, bGroup);

                //ustal co jest zaznaczonc jako prawo dostepu
                if (oForm.getRightLevel().compareTo("read") == 0) {
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + "." + oForm.getRightLevel(),
                            oForm.getUserName(), bGroup, true);
                }

                if (oForm.getRightLevel().compareTo("modify") == 0) {
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + "." + oForm.getRightLevel(),
                            oForm.getUserName(), bGroup, true);
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + ".read", oForm.getUserName(),
                            bGroup, true);
                }

                if (oForm.getRightLevel().compareTo("delete") == 0) {
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + "." + oForm.getRightLevel(),
                            oForm.getUserName(), bGroup, true);
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + ".modify", oForm.getUserName(),
                            bGroup, true);
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + ".read", oForm.getUserName(),
                            bGroup, true);
                }

                //dodawanie i wycofywanie dokumentow
                if (oForm.getAddDocumentInArchive() == true
                        || oForm.getAddDocumentInProcess() == true) {
                    // Both flags together grant the single ".release" key, not the two narrower
                    // keys. Just one flag grants ".release.archive" or ".release.process". These
                    // grants use the three-argument addRight rather than AddRight.
                    if (oForm.getAddDocumentInArchive() == true && oForm.getAddDocumentInProcess() == true) {
                        Authorization.addRight("System.Archive.DocClasses."
                                + docclassId + ".release", oForm.getUserName(),
                                bGroup);
                    } else if (oForm.getAddDocumentInArchive() == true) {
                        Authorization.addRight("System.Archive.DocClasses."
                        		+ docclassId + ".release.archive", oForm.getUserName(),
                                bGroup);
                    } else if (oForm.getAddDocumentInProcess() == true) {
                    	Authorization.addRight("System.Archive.DocClasses."
                        		+ docclassId + ".release.process", oForm.getUserName(),
                                bGroup);
                    }
                }

                //prawo do drukowania
                if (oForm.getPrintingRight() != null && oForm.getPrintingRight()) {
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + ".printing", oForm.getUserName(),
                            bGroup, true);
                }

                //prawo do przegladania wszystkich dokumentow
                if (oForm.getShowAllDocumentsRight() != null && oForm.getShowAllDocumentsRight()) {
                    Authorization.AddRight("System.Archive.DocClasses."
                            + docclassId + ".tasks", oForm.getUserName(), bGroup,
                            true);
                }

                //uprawnienia z wykorzystaniem narzedzi dostepnych w pluswfl

                DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);

                // The class-level definition is saved only when a logical connection is given. It
                // is keyed by class id, group flag and user name.
                if (StringUtils.isNotBlank(oForm.getConditionsLogicalConnection())) {
                    DocumentClassProtection dcp = createDocumentClassProtectionDef(dcId, bGroup,
                            oForm.getUserName(), oForm.getConditionsLogicalConnection());
                    dps.createDocumentClassProtection(dcp);
                }                

                Boolean isCondition = oForm.getConditionRight();
                // Unboxing means getConditionRight must not be null at this point.
                boolean bCondition = isCondition;

                // This repeats the rule of areRelevantConditionTypeSettings using
                // Tools.isNullOrEmpty, and also requires the condition checkbox. Without the
                // checkbox, no DocumentProtection is stored.
                if (bCondition && !Tools.isNullOrEmpty(conditionType)
                        && ((conditionType.compareTo("compareValues") == 0
                        && (!Tools.isNullOrEmpty(indexId) && !Tools.isNullOrEmpty(indexValues)))
                        || (conditionType.compareTo("userOuDocuments") == 0
                        && (!Tools.isNullOrEmpty(indexId)))
                        || (conditionType.compareTo("userSubOuDocuments") == 0
                        && (!Tools.isNullOrEmpty(indexId)))
                        || (conditionType.compareTo("userProcessesDocuments") == 0)
                        || (conditionType.compareTo("userOuProcessesDocuments") == 0)
	                    || (conditionType.compareTo("userSubOuProcessesDocuments") == 0)
	            )) {

                    // The three process-based types set no text, so their protection is stored
                    // with a null condition and only its type.
                    String sCondition = null;

                    if (conditionType.compareTo("compareValues") == 0) {
                        // indexColumn rejects non-digit ids with the index error, so a failure
                        // here arrives after deleteRight and the adds above. Those changes are not
                        // undone by the catch.
                        String sIndexId = indexColumn(oForm.getIndexId());
                        String sValue = oForm.getIndexValues();
                        // The operator is validated before it is copied into the SQL text below.
                        checkOperator(oForm.getVarOperator());
                        // For LIKE, sCondition stays null, so the generic form below builds the
                        // text once the wildcard is mapped.
                        if (oForm.getVarOperator().compareToIgnoreCase("LIKE") == 0) {
                            // '*' is accepted as a wildcard and mapped to SQL '%'
                            if (sValue.indexOf("*") != -1 || sValue.indexOf("%") != -1) {
                                sValue = sValue.replace('*', '%');
                            }
                        } else if (oForm.getVarOperator().compareToIgnoreCase("IN") == 0) {
                            // Values are split on CRLF, LF, CR, the Unicode line and paragraph
                            // separators, NEL and form feed. For example, index "5" with
                            // "A\r\nB\n\nC" yields "idx0005 IN ('A','B','C')": the empty line is
                            // skipped and single quotes are doubled.
                            String[] sValueLines = sValue.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
                            StringBuilder sbCondition = new StringBuilder(sIndexId);
                            sbCondition.append(" IN (");
                            for (String sValueLine : sValueLines) {
                                if (!Tools.isNullOrEmpty(sValueLine)) {
                                    sbCondition.append("'");
                                    sbCondition.append(sValueLine.replace("'", "''"));
                                    sbCondition.append("',");
                                }
                            }
                            // This strips the comma left by the last value. If every line is
                            // empty, nothing was appended and the result is "idx0005 IN ()".
                            if (sbCondition.charAt(sbCondition.length() - 1) == ',') {
                                sbCondition.deleteCharAt(sbCondition.length() - 1);
                            }
                            sbCondition.append(")");
                            sCondition = sbCondition.toString();
                        }

                        // This covers LIKE and the comparison operators. For example, operator
                        // ">=" with value "O'Brien" and index "3" gives "idx0003 >= 'O''Brien'",
                        // and LIKE with "INV*" gives "idx0003 LIKE 'INV%'".
                        if (sCondition == null) {
                            sCondition = sIndexId + " "
                                    + oForm.getVarOperator() + " '" + sValue.replace("'", "''") + "'";
                        }
                    } else if (conditionType.compareTo("userOuDocuments") == 0) {
                        // For the organizational-unit types, the condition text is only the index
                        // column name, such as "idx0004".
                        String sIndexId = indexColumn(oForm.getIndexId());
                        sCondition = sIndexId;
                    } else if (conditionType.compareTo("userSubOuDocuments") == 0) {
                        String sIndexId = indexColumn(oForm.getIndexId());
                        sCondition = sIndexId;
                    }

                    // One row-level protection is stored per request and linked to the class by id
                    // alone.
                    DocumentProtection dp = new DocumentProtection();
                    dp.setDocumentClass(new DocumentClass(dcId));
                    dp.setCondition(sCondition);
                    dp.setConditionType(conditionType);
                    dp.setIsGroup(bGroup);
                    dp.setUserId(oForm.getUserName());
                    
                    dps.createDocumentProtection(dp);
                }


                // The success message and audit flag are set only after every grant and store
                // above returned without an IllegalArgumentException.
                String message = MessageHelper.getMessage("Pomyslnie_zmieniono_uprawnienia_do_klasy_dokumentow");
                request.setAttribute("messageType", "success");
                request.setAttribute("auditSuccess", true);
                request.setAttribute("message", message);
            } catch (IllegalArgumentException e) {
            	request.setAttribute("messageType", "error");
                request.setAttribute("message", e.getMessage());
            } finally {
                // This runs on success and on error. It uses the raw docclassId, which may be
                // blank when validation failed.
                ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);
                request.setAttribute("alDocClassProtection", alDocClassProtection);
                request.setAttribute("protectionSource", protectionSource);
            }
            return (mapping.findForward("showNewDocClassProtections"));
        } else {
            return (mapping.findForward("disconnect"));
        }
    }

    /**
     * Only digit strings are accepted, and the fixed "idx000" prefix is prepended, so "7" becomes
     * "idx0007" and "12" becomes "idx00012".
     */
    private String indexColumn(String indexId) {
        if (!StringUtils.isNumeric(indexId) || StringUtils.isEmpty(indexId)) {
            throw new IllegalArgumentException(MessageHelper.getMessage("protection.index.error"));
        }
        return "idx000" + indexId;
    }

    /**
     * After trimming, the operator must be LIKE or IN, optionally preceded by NOT, in any case, or
     * one or two characters from <, >, = and !. So "not like", "<>" and "=" pass, while "LIKE;"
     * fails.
     */
    private void checkOperator(String operator) {
        if (operator == null || !operator.trim().matches("(?i)(NOT\\s+)?(LIKE|IN)|[<>=!]{1,2}")) {
            throw new IllegalArgumentException(MessageHelper.getMessage("protection.index.error"));
        }
    }

    /**
     * This is true for compareValues with both index id and values set, for the two unit types
     * with an index id, and for the three process types with nothing else. Any other type gives
     * false.
     */
    private boolean areRelevantConditionTypeSettings(String conditionType, String indexValues, String indexId) {
        if (conditionType.equals("compareValues")
                && StringUtils.isNotBlank(indexId) && StringUtils.isNotBlank(indexValues)) {
            return true;
        } else if ((conditionType.equals("userOuDocuments") || conditionType.equals("userSubOuDocuments"))
                && StringUtils.isNotBlank(indexId)) {
            return true;
        } else if (conditionType.equals("userProcessesDocuments")
                || conditionType.equals("userOuProcessesDocuments")
                || conditionType.equals("userSubOuProcessesDocuments")) {
            return true;
        }
        return false;
    }

    /**
     * The composite key of class id, group flag and user or group name identifies the definition;
     * the logical connection is its only other field set here.
     */
    private DocumentClassProtection createDocumentClassProtectionDef(Long docClassId, boolean isGroup, String resourceId, String logicalConn) {
        DocumentClassProtection dcp = new DocumentClassProtection();
        DocumentClassProtectionPk pk = new DocumentClassProtectionPk(docClassId, isGroup, resourceId);
        dcp.setPk(pk);
        dcp.setLogicalConnection(logicalConn);
        return dcp;
    }
}
