/*
 * Deletes every document matched by the user's document-class search and reports the result.
 * execute rebuilds the search from the form stored in the session, or from the request form, and
 * deletes the found files one by one through FileService. It records an audit string made of up to
 * 50 deleted ids plus the search criteria. It then hands control to SearchDocClassesAction with
 * allDocumentsDeleted set, and that action produces the forward. Users without a session username
 * get the welcome forward.
 */
package com.talrarex.struts.action;

import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DeleteSearchedDocumentsAction extends Action {
	public static Logger log = Logger.getLogger(DeleteSearchedDocumentsAction.class);
	
	/**
	 * A failure on one document is logged and skipped, so the reported count covers only files
	 * whose deleteFile call returned normally. The delegated action receives the original request
	 * form, not the session form.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		log.debug("******************************DeleteSearchedDocumentsAction********************");
		HttpSession session = request.getSession(false);
		if(session!=null && session.getAttribute("username")!=null){
			String sUserName = (String)session.getAttribute("username");
			
			DynaActionForm searchVariableForm = (DynaActionForm)form;
			DynaActionForm searchVariableForm1 = (DynaActionForm)session.getAttribute("searchBeanDocClass");
		
			VariableListForm array[] = null;
			// A form saved in the session under searchBeanDocClass takes precedence over the
			// submitted one, so its criteria decide which documents are deleted when it is
			// present.
			if(searchVariableForm1!=null){
                            searchVariableForm = searchVariableForm1;   
			}
			// Passed to buildFromDynaForm and later exposed unchanged as the additionalCols
			// request attribute.
			List<String[]> additionalCols = new ArrayList<String[]>();
                        
			DocumentSearch documentSearch = 
				DocumentSearch.buildFromDynaForm(searchVariableForm, sUserName, 0l, 0, 0, 0, 0, false, additionalCols );
                        
                        // Orders the query by the index table id and by file version, both added
                        // through addOrder with position 0.
                        documentSearch.addOrder(0, String.format("%s.id", documentSearch.getIndexesTableName()));
                        documentSearch.addOrder(0, "pm_file_versions.version");
			List<ExtendedDocumentData> documentList = documentSearch.list();
                        // Collections.sort is stable, so documents end up ordered by version
                        // ascending, and documents with equal versions keep the query order. Lower
                        // versions are therefore deleted first.
                        Collections.sort(documentList,new Comparator<ExtendedDocumentData>() {
                            @Override
                            public int compare(ExtendedDocumentData o1, ExtendedDocumentData o2) {
                                return o1.getFileVersions().getVersion().compareTo(o2.getFileVersions().getVersion());
                            }
                        });
			FileService fs = SpringContext.getBean(FileService.class);
			int iDocDeletedCnt = 0;
			List<String> deletedFilesId = new ArrayList<String>();
			for( ExtendedDocumentData document : documentList ) {
				try {
					long fileId = document.getLFileId();
					fs.deleteFile( fileId );
					// The list grows while its size is at most 50, so it holds at most 51 ids. The
					// 51st id only tells prepareAuditExtraParams that more than 50 files were
					// deleted.
					if( deletedFilesId.size() <= 50 ) {
						deletedFilesId.add( String.valueOf( fileId ) );
					}
					iDocDeletedCnt++;
				} catch( Exception e ) {
					log.error( "Error deleting document " + document.getLFileId(), e );
				}
			}
			
			String auditParams = prepareAuditExtraParams( deletedFilesId, searchVariableForm );
			request.setAttribute( "auditExtraParam", auditParams );
			
			request.setAttribute("DocDeletedCnt",iDocDeletedCnt+"");
			request.setAttribute("additionalCols",additionalCols);
			request.setAttribute("message", MessageHelper.getMessage("Znalezione_dokumenty_zostaly_usuniete")+".<br>"+MessageHelper.getMessage("Liczba_usunietych_dokumentow")+": "+iDocDeletedCnt);
			request.setAttribute("messageType", "success");
			request.setAttribute("auditSuccess", true);
			SearchDocClassesAction searchDocClassesAction = new SearchDocClassesAction();
			searchDocClassesAction.allDocumentsDeleted = true;
			return searchDocClassesAction.execute(mapping, form, request, response);
		} else{
			return mapping.findForward("welcome");
		}
	}
	
	private String prepareAuditExtraParams( List<String> deletedFilesId, DynaActionForm form ) {
    	StringBuilder message = new StringBuilder();
    	// Takes at most the first 50 ids and strips the square brackets from List.toString, so
    	// [12, 15] becomes 12, 15. An ellipsis follows when a 51st id was collected.
    	message.append( "ids=" ).append( deletedFilesId.subList( 0, Math.min( 50, deletedFilesId.size() ) ).toString().replaceAll( "([\\[\\]])", "" ) );
    	if( deletedFilesId.size() > 50 ) {
    		message.append( "..." );
    	}
    	message.append( "@AUDIT_PARAM@" );
    	
    	// Dodajemy znalezione parametry z formularza
    	message.append( addParam("dateStart", form.get("dateStart")) );
    	message.append( addParam("dateFinish", form.get("dateFinish")) );
    	message.append( addParam("author", form.get("author")) );
    	message.append( addParam("versionFrom", form.get("versionFrom")) );
    	message.append( addParam("versionTo", form.get("versionTo")) );
    	message.append( addParam("documentState", form.get("documentState")) );
    	message.append( addParam("checkoutDateFrom", form.get("checkoutDateFrom")) );
    	message.append( addParam("checkoutDateTo", form.get("checkoutDateTo")) );
    	message.append( addParam("checkOutUser", form.get("checkOutUser")) );
    	message.append( addParam("comment", form.get("comment")) );
    	message.append( addParam("showOrgFileName", form.get("showOrgFileName")) );
    	message.append( addParam("showAllVersions", form.get("showAllVersions")) );
    	
    	message.append( addParam("indexes", getIndexes( (VariableListForm[])form.get("lines") ) ) );

    	return message.toString();
    }
    
    private String addParam( String param, Object object ) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(param).append("=").append(object).append("@AUDIT_PARAM@"); 
		return sb.toString();
	}

    /**
     * Returns an HTML fragment naming the searched index values. It returns an empty string unless
     * the first line has VarName DocClassId, in any case. That line's value is parsed as the class
     * id, so a non-numeric value throws NumberFormatException.
     */
    private String getIndexes( VariableListForm[] lines ) {
    	StringBuilder sb = new StringBuilder();
    	if( (lines != null) && (lines.length > 0) && (lines[0] != null) ) {
    		VariableListForm line = lines[0]; 
    		if( line.VarName != null && (line.VarName.compareToIgnoreCase("DocClassId") == 0) ) {
    			// Pobranie indeksów klasy na podstawie jej ID
    			Map<String,String> indexes = getIndexes( Long.valueOf(line.getVarValue() ) );
    			for (int i = 1; i < lines.length; i++) {
					VariableListForm var = lines[i];
					String id = var.getVarID();
					String value = var.getVarValue();
					// Stops at the first line with a blank id or value, so criteria after a gap
					// are left out.
					if (StringUtils.isBlank(id) || StringUtils.isBlank(value)) {
						break;
					}
					// An id that is not among the class's indexes gets null from the map and is
					// written as null. Example: id 7 named Invoice with value 100 gives
					// <b>Invoice</b> = 100<br>.
					sb.append("<b>").append( indexes.get(id) ).append("</b> = ").append(value).append("<br>");
				}
    		}
    	}
    	return sb.toString();
    }

	/**
	 * Maps each index id, as a string so it matches getVarID, to its name, using the class loaded
	 * together with its indexes relation.
	 */
	private Map<String,String> getIndexes( Long classId ) {
		Map<String,String> result = new HashMap<String, String>();
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass clazz = dcs.get(classId, new String[] {"indexes"});
        Set<DocumentClassIndex> indices = clazz.getIndexes();
        for (DocumentClassIndex idx : indices) {
        	result.put(idx.getId().toString(), idx.getName());
        }
        return result;
	}
}
