/*
 * Finds the first document whose index holds a given value, in either a document set ("link") or a
 * document class, and shows its file by passing it on to ShowFileAction. The set or class and the
 * index may come as ids or as names. Names are turned into ids through DBManagement, set or class
 * first, because the index name lookup is scoped by the set or class id. Each failure puts a
 * message and messageType "error" on the request and forwards to showFileMessage.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.LinkConnectionTable;
import com.talrarex.database.LinkIndexTable;
import com.talrarex.database.LinkTable;
import com.talrarex.util.DocumentData;
import com.talrarex.util.Tools;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasa akcji wyszukuje dokument w klasie dokumentów lub w teczce na
 * podstawie podanej wartości indeksu i wyświetla jego plik. Klasę lub teczkę
 * oraz indeks można podać przez identyfikator lub nazwę.
 */
public class ShowDocumentFromArchiveAction extends Action {

    private static final Logger log = LoggerFactory.getLogger(ShowDocumentFromArchiveAction.class);

    /**
     * Reads the type, object, index and value request parameters, comparing type to "link" or
     * "docclass" without regard to case. If type is blank or matches neither, no lookup runs,
     * sFileId stays empty and ShowFileAction receives the encoded empty string.
     */
    @Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String sSearchType = request.getParameter("type");
		String sSearchObject = request.getParameter("object");
		String sSearchIndexId = request.getParameter("index");
		
		String sSearchObjectValue = request.getParameter("value");
		DBManagement dbm = new DBManagement();
		//sprawdzenie czy id zostało  podane
		if(sSearchObject == null){
			//id nie podane, wczytanie nazwy
			String sSearchObjectName = request.getParameter("objectName");
			//pobranie id
			if(!Tools.isNullOrEmpty(sSearchType) && sSearchType.compareToIgnoreCase("link")==0){
				LinkTable link = dbm.getLinkByName(sSearchObjectName);
				if(link == null){
					log.error("Document set [{}] does not exist. Cannot show document.", sSearchObjectName);
					request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentu_nie_istnieje") + "!");
                    request.setAttribute("messageType", "error");
					return mapping.findForward("showFileMessage");
				}else{
					// From here on sSearchObject holds the set id as text, which the index name
					// lookup below needs.
					sSearchObject = link.getId().toString();
				}
			}
			if(StringUtils.isNotBlank(sSearchType) && sSearchType.compareToIgnoreCase("docclass")==0){
                DocClassTable docclass = dbm.getDocClassByName(sSearchObjectName);
				if(docclass == null){
                    log.error("Document class [{}] does not exist. Cannot show document.", sSearchObjectName);
					request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentu_nie_istnieje") + "!");
                    request.setAttribute("messageType", "error");
					return mapping.findForward("showFileMessage");
				}
				sSearchObject = docclass.getId().toString();
			}
		}
		if(sSearchIndexId == null){
			String sSearchObjectName = request.getParameter("indexName");
			if(StringUtils.isNotBlank(sSearchType) && sSearchType.compareToIgnoreCase("link")==0){
				// The index name is matched only inside the set just resolved, so the same name in
				// another set is not found.
				LinkIndexTable linkIndex = dbm.getLinkIndexByName(sSearchObject, sSearchObjectName);
				if(linkIndex == null){
					return indexNotFound(mapping, request, sSearchObjectName, sSearchObjectValue);
				}
				sSearchIndexId = linkIndex.getId().toString();
			}
			if(!Tools.isNullOrEmpty(sSearchType) && sSearchType.compareToIgnoreCase("docclass")==0){
				IndexTable index = dbm.getIndexByNameInDocClass(sSearchObject, sSearchObjectName);
				if(index == null){
					return indexNotFound(mapping, request, sSearchObjectName, sSearchObjectValue);
				}
				sSearchIndexId = index.getId().toString();
			}
		}
		try {
			String sFileId = "";
			// Each connection of the set index names one document class and one index in it. The
			// value is searched class by class in list order, and the first class that yields a
			// document supplies the file.
			if(StringUtils.isNotBlank(sSearchType) && sSearchType.compareToIgnoreCase("link")==0){
				dbm.getLink(sSearchIndexId);
				LinkIndexTable linkIndex = dbm.getLinkIndex(sSearchIndexId);
				if(linkIndex != null){
					ArrayList alLinkConnection = dbm.getLinkConnectionByLinkIndex(sSearchIndexId);
					for(int i = 0; i < alLinkConnection.size(); i++){
						LinkConnectionTable linkConnection = (LinkConnectionTable) alLinkConnection.get(i);
						Long LDocClassId = linkConnection.getDocClassId();
						Long LIndexId = linkConnection.getIndexId();
						// A new single-entry criteria map is built for each connection, so
						// criteria from an earlier class never carry into the next search.
						HashMap<IndexTable, String> hmIndecies = new HashMap<IndexTable, String>();
						IndexTable index = DBManagement.getIndex(LIndexId.toString());				
						log.debug("sSearchObjectValue :" + sSearchObjectValue);
						hmIndecies.put(index, sSearchObjectValue);
						ArrayList alDocuments = DBManagement.SearchDocClass(hmIndecies, LDocClassId.toString(), "", "", "",0, 0, 0, 0, 0L);
						if(alDocuments != null){
							log.debug("Ilość wyników dla class id :" + LDocClassId + " " + alDocuments.size());
						}else{
							log.debug("null dla class id :" + LDocClassId);
						}
						// brak wyników (null) kończy się NullPointerException obsłużonym niżej
						if(alDocuments.size() > 0)
						{
							// Only the first result is used, so when several documents match, the
							// order returned by SearchDocClass decides.
							DocumentData documentData = (DocumentData) alDocuments.get(0);
							long lFileId = documentData.getLFileId();
							sFileId = lFileId + "";							
						}
						// Stops at the first class that gave a file id. For example, with three
						// connections where the second yields file 42, sFileId becomes "42" and
						// the third class is never searched.
						if(!Tools.isNullOrEmpty(sFileId))
							break;
					}
				}
			}
			// For a class, the one index and value are the only criterion. Unlike the set branch,
			// this call passes an extra true argument.
			if(StringUtils.isNotBlank(sSearchType) && sSearchType.compareToIgnoreCase("docclass") == 0){
				String sDocClassId = sSearchObject;
                log.debug("sSearchObjectValue :" + sSearchObjectValue);
				HashMap<IndexTable, String> hmIndecies = new HashMap<IndexTable, String>();
				IndexTable index = DBManagement.getIndex(sSearchIndexId);				
                log.debug("sSearchObjectValue :" + sSearchObjectValue);
				hmIndecies.put(index, sSearchObjectValue);
				hmIndecies.put(index, sSearchObjectValue);
				ArrayList<DocumentData> alDocuments = DBManagement.SearchDocClass(hmIndecies, sDocClassId, "", "", "",0, 0, 0, 0, 0L, true);
				if(alDocuments != null){
                    log.debug("Ilość wyników dla class id :" + sDocClassId + " " + alDocuments.size());
				}else{
                    log.debug("null dla class id :" + sDocClassId);
				}
				if(alDocuments.size() > 0)
				{
					DocumentData documentData = alDocuments.get(0);
					long lFileId = documentData.getLFileId();
					sFileId = lFileId + "";
				}
			}
			
			// The Base64-encoded file id is set on ShowFileAction's field before that action runs
			// with this same request, and its forward is returned as is.
			ShowFileAction fileAction = new ShowFileAction();
			fileAction.m_sFileId = Tools.encodeStringBase64(sFileId);
			return fileAction.execute(mapping, form, request, response);
		}
		catch(NullPointerException e){
			String message = MessageHelper.getMessage("Dokument_o_indeksach_nie_istnieje") + ", '" + sSearchIndexId + "=" + sSearchObjectValue + "'!";
			log.warn(message);
			request.setAttribute("message", message);
            request.setAttribute("messageType", "error");
			return mapping.findForward("showFileMessage");
		}
		catch (Exception e) {
			log.error("Blad podczas wyszukiwania {}", e.getMessage());
			request.setAttribute("message", MessageHelper.getMessage("Blad_podczas_wyszukiwania") + "!");
            request.setAttribute("messageType", "error");
			return mapping.findForward("showFileMessage");
		}
	}

	/**
	 * Builds the missing-document message as 'name=value' from the caller's index name and value,
	 * logs it as a warning and forwards to showFileMessage like the other error paths.
	 */
	private ActionForward indexNotFound(ActionMapping mapping, HttpServletRequest request, String sIndexName, String sValue) {
		String message = MessageHelper.getMessage("Dokument_o_indeksach_nie_istnieje") + ", '" + sIndexName + "=" + sValue + "'!";
		log.warn(message);
		request.setAttribute("message", message);
		request.setAttribute("messageType", "error");
		return mapping.findForward("showFileMessage");
	}

}
