/*
 * Resolves a search request that names a document class or a document set (link), plus index
 * values, and routes it to a single file, a document list or the welcome page. Index criteria come
 * from parameters shaped like "indices[name]". Before any database lookup they are collected into
 * an ordered name list and a name-to-value map. The class path searches one class directly. The
 * link path expands each link index into the doc-class indices it is connected to and searches
 * every such class. Exactly one hit goes to ShowFileAction, several hits go to a list view, and
 * anything else ends at welcome.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.LinkConnectionTable;
import com.talrarex.database.LinkIndexTable;
import com.talrarex.database.LinkTable;
import com.talrarex.i18n.I18N;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GotoAction extends Action {
	
	private static final Logger log = LoggerFactory.getLogger(GotoAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
				
		I18N oMessage = new I18N(request);
		   
	    HttpSession session = request.getSession(false);
	    
	    // The username is read only for the rights checks made when authorization is switched on.
	    String sUserName = (String) session.getAttribute("username");
	    
	    String sRightsToCheck = "";
	    // Holds the Authorization.checkRight result; 0 means access is granted, and it stays 0
	    // when authorization is off.
	    int	iEmpty = 0;
	    
		// When false, both branches skip their rights check.
		boolean auth = SystemProperties.getBoolean(DefinedSystemParameter.AUTHORIZE_USER_FOR_FILE);
		
		
		
	    // "search" selects the branch and is compared case-insensitively with "class" or "link";
	    // any other value, or none, falls through to welcome.
	    String sSearchType = request.getParameter("search");
	    String sSearchObject = request.getParameter("name");
	    String sSearchIndexId = request.getParameter("indices");
	    String sSearchObjectValue = "";
	    // Holds the index definitions shown as list columns: IndexTable entries in the class path,
	    // LinkIndexTable entries in the link path.
	    ArrayList alShowIndecies = new ArrayList();
	    String sObjId = null;
	    ArrayList alDocuments = null;
	    Vector vIndices = new Vector();
	    // Used by the link path only: doc class id as a string mapped to a map of IndexTable to
	    // searched value, giving one search per key.
	    HashMap hmDocIndecis = new HashMap();
	    HashMap<String,String> hmParamIndecis = new HashMap<String,String>();
	    // Key "docClassId_linkIndexId" maps to the id of the class index it is connected to; for
	    // example "3_7" maps to "12". It is used later to pick each document's matching index
	    // value.
	    HashMap<String,String> hmLinkIndices = new HashMap<String,String>();
				
		//podmiana polskich znaków
		
		for(int k = 0 ;sSearchObject != null && k < sSearchObject.length();k++){
			// Every pass maps the same codes, and the results lie outside that set, so passes
			// after the first change nothing.
			sSearchObject = sSearchObject.replace((char)179,'\u0142');
			sSearchObject = sSearchObject.replace((char)185,'\u0105');
			sSearchObject = sSearchObject.replace((char)234,'\u0119');
			sSearchObject = sSearchObject.replace((char)241,'\u0144');
			sSearchObject = sSearchObject.replace((char)230,'\u0107');
			sSearchObject = sSearchObject.replace((char)191,'\u017c');
			sSearchObject = sSearchObject.replace((char)165,'\u0104');
			sSearchObject = sSearchObject.replace((char)163,'\u0141');
			sSearchObject = sSearchObject.replace((char)202,'\u0118');
			sSearchObject = sSearchObject.replace((char)198,'\u0106');
			sSearchObject = sSearchObject.replace((char)209,'\u0143');
			sSearchObject = sSearchObject.replace((char)175,'\u017b');
		}
		
		
		
		// Parameter names are scanned because the index names are carried in the names themselves,
		// not in the values.
		Map<String,String[]> mParameterMap = request.getParameterMap();
					
		Object obj[] = mParameterMap.keySet().toArray();
		
		for(int i = 0;i<obj.length;i++){
			
			sSearchObjectValue = (String) obj[i];
			
			// Accepts names that start with "indices" and contain '[' followed later by ']'. For
			// example "indices[Number]" yields index name "Number", while "indices" alone is
			// skipped.
			if(sSearchObjectValue.startsWith("indices") && sSearchObjectValue.indexOf('[') >= 0
					&& sSearchObjectValue.indexOf(']') > sSearchObjectValue.indexOf('[')){
				int iPos = sSearchObjectValue.indexOf('[');
				int iEnd = sSearchObjectValue.indexOf(']');
				String sIndex = sSearchObjectValue.substring(iPos+1,iEnd);
				// Backslashes in the index name are turned into forward slashes before any lookup.
				sIndex = sIndex.replace('\\','/');
				//podmiana polskich znaków
				sIndex = sIndex.replace((char)179,'\u0142');
				sIndex = sIndex.replace((char)185,'\u0105');
				sIndex = sIndex.replace((char)234,'\u0119');
				sIndex = sIndex.replace((char)241,'\u0144');
				sIndex = sIndex.replace((char)230,'\u0107');
				sIndex = sIndex.replace((char)191,'\u017c');
				sIndex = sIndex.replace((char)165,'\u0104');
				sIndex = sIndex.replace((char)163,'\u0141');
				sIndex = sIndex.replace((char)202,'\u0118');
				sIndex = sIndex.replace((char)198,'\u0106');
				sIndex = sIndex.replace((char)209,'\u0143');
				sIndex = sIndex.replace((char)175,'\u017b');
					
				// vIndices keeps request order and hmParamIndecis maps name to value; getParameter
				// returns only the first value when a name repeats.
				vIndices.add(sIndex);
				String value = request.getParameter(sSearchObjectValue);
				log.debug("sIndex:"+sIndex);
				log.debug("value:"+value);
				hmParamIndecis.put(sIndex,value);
			}
		}
		
		DBManagement dbm = new DBManagement();		
		
 		// Stays empty unless a search returns a document, and is used only when exactly one
 		// document is found overall.
 		String sFileId = "";
		
		if(!Tools.isNullOrEmpty(sSearchType) && 
				sSearchType.compareToIgnoreCase("class") == 0){
		
			// Looked up by the converted "name" value; a null result is logged and ends at welcome
			// because alDocuments stays null.
			DocClassTable docclass = dbm.getDocClassByName(sSearchObject);
			
			if(docclass != null){
				//UPRAWNIENIA
				if(!auth) iEmpty = 0;
				else {
					// The right key is built from the class id, for example
					// "system.archive.docclasses.5.read"; any non-zero result sends the error
					// forward.
					sRightsToCheck = "system.archive.docclasses." + docclass.getId() + ".read";
					iEmpty = Authorization.checkRight(sRightsToCheck, sUserName, false, false);
				}
				
				if(0 != iEmpty){
					request.setAttribute("message", oMessage.getString("Brak_uprawnien"));
					return mapping.findForward("showErrorMessage");
				}
				//KONIEC UPRAWNIENIA				
				sObjId = docclass.getId().toString();
				HashMap<IndexTable, String> hmIndecies = new HashMap<IndexTable, String>();
			
				for(int z = 0;z<vIndices.size();z++){		  
					sSearchIndexId = (String) vIndices.get(z);
					IndexTable index = dbm.getIndexByNameInDocClass(docclass.getId().toString(),sSearchIndexId);
					// The lookup result is added even when null, so in this path alShowIndecies
					// lines up one-to-one with vIndices.
					alShowIndecies.add(index);
			  	
					// Unknown index names are logged and left out of the criteria instead of
					// failing the search.
					if(index != null){ //JEŚLI INDEKS ISTNIEJE
						
						sSearchObjectValue = (String) hmParamIndecis.get(sSearchIndexId);
						hmIndecies.put(index, sSearchObjectValue);
					} else log.debug("Brak indeksu "+sSearchIndexId+" w klasie dokument\u00f3w: "+sSearchObject);	
				}
				
				// One search with every found index of this class and its requested value; the
				// literal arguments are passed unchanged.
				alDocuments = DBManagement.SearchDocClass(hmIndecies, docclass.getId().toString(), "", "", "", 0, 0, 0, 0, 0L);
			
				// Only the first document's file id is kept; the break ends the loop after one
				// element.
				for(int j = 0;j<alDocuments.size();j++){
								
					DocumentData documentData = (DocumentData)alDocuments.get(j);
					long lFileId = documentData.getLFileId();
					sFileId = lFileId+"";
					break;
				}	
			} else {
				log.error("Document class [{}] does not exist. Cannot show documents.", sSearchObject);
			}
		}
		
		if(!Tools.isNullOrEmpty(sSearchType) && 
				sSearchType.compareToIgnoreCase("link") == 0){
		
			LinkTable link = dbm.getLinkByName(sSearchObject);
			
			if(link != null){
				
				// Every index defined for the link is appended to the requested names, skipping
				// duplicates, so each one is looked up below even without a matching parameter;
				// its value from hmParamIndecis is then null.
				ArrayList<LinkIndexTable> alLinkInices = dbm.GetAllLinkIndecies(link.getId().toString());
				Iterator iterator = alLinkInices.iterator();
				while(iterator.hasNext()){
				
					LinkIndexTable linkIndexTable = (LinkIndexTable)iterator.next();
					if(!vIndices.contains(linkIndexTable.getIndexName())) vIndices.add(linkIndexTable.getIndexName());					
				}
				
				//UPRAWNIENIA
				if(!auth) iEmpty = 0;
				else {
					// The rights check runs after the index merge but before any per-index lookup.
					sRightsToCheck = "system.archive.links." + link.getId() + ".read";
					iEmpty = Authorization.checkRight(sRightsToCheck, sUserName, false, false);
				}
				
				if(0 != iEmpty){
					request.setAttribute("message", oMessage.getString("Brak_uprawnien"));
					return mapping.findForward("showErrorMessage");
				}
				//KONIEC UPRAWNIENIA
				
				sObjId = link.getId().toString();
			
				for(int z = 0;z<vIndices.size();z++){		  
					sSearchIndexId = (String) vIndices.get(z);
					// Names that are not indices of this link are logged and skipped, so here
					// alShowIndecies holds only existing LinkIndexTable entries.
					LinkIndexTable linkIndex = dbm.getLinkIndexByName(link.getId().toString(),sSearchIndexId);  		  	
					
					if(linkIndex != null){ //JEŚLI INDEKS ISTNIEJE
					
						alShowIndecies.add(linkIndex);
					
						//POBRANIE DANYCH O POWIĄZANIU
						ArrayList<LinkConnectionTable> alLinkConnection = dbm.getLinkConnectionByLinkIndex(linkIndex.getId().toString());
			
						// Each connection ties this link index to one index of one doc class.
						// Criteria are grouped per doc class, so a class reached through several
						// link indices is searched once with all of their values.
						for(int i = 0;i<alLinkConnection.size();i++){
				
							LinkConnectionTable linkConnection = alLinkConnection.get(i);
							Long LDocClassId = linkConnection.getDocClassId();
							Long LIndexId = linkConnection.getIndexId();
				
							HashMap<IndexTable, String> hmIndecies = (HashMap<IndexTable, String>) hmDocIndecis.get(LDocClassId.toString());
							 
							// The first connection seen for a class creates its criteria map,
							// which is stored back into hmDocIndecis below.
							if(hmIndecies == null) hmIndecies = new HashMap<IndexTable, String>();
				
							IndexTable index = DBManagement.getIndex(LIndexId.toString());
			  
							sSearchObjectValue = hmParamIndecis.get(sSearchIndexId);
			  
							hmIndecies.put(index, sSearchObjectValue);
				
							hmDocIndecis.put(LDocClassId.toString(), hmIndecies);
							hmLinkIndices.put(LDocClassId+"_"+linkIndex.getId(), index.getId().toString());
						}				  
					} else log.debug("Brak indeksu "+sSearchIndexId+" w zestawie dokument\u00f3w: "+sSearchObject);	
				}

				// HashMap key order is not defined, so which class is searched first, and
				// therefore which file id becomes sFileId, follows that order.
				Object objDocIds[] = hmDocIndecis.keySet().toArray();
			
				for(int i = 0;i<objDocIds.length;i++){
				
					String sDocId = (String) objDocIds[i];		  
					HashMap<IndexTable, String> hmIndecies = (HashMap<IndexTable, String>) hmDocIndecis.get(sDocId);
				
					ArrayList alTempDocuments = DBManagement.SearchDocClass(hmIndecies, sDocId, "", "", "", 0, 0, 0, 0, 0L);
					
					for(int j = 0;j<alTempDocuments.size();j++){							
						DocumentData documentData = (DocumentData)alTempDocuments.get(j);
						long lFileId = documentData.getLFileId();
						// Only the first class with results sets sFileId; later classes do not
						// overwrite it.
						if(Tools.isNullOrEmpty(sFileId)) sFileId = lFileId+"";
						break;
					}			
					// The list is created at the first class searched even if that search returns
					// nothing, so all-empty results reach welcome with size 0.
					if(alDocuments == null) alDocuments = new ArrayList();
					alDocuments.addAll(alTempDocuments);
				}
			} else {
				log.error("Document set [{}] does not exist. Cannot show documents.", sSearchObject);
			}
						
		} 
		
		if(alDocuments != null) log.debug("alDocuments.size():"+alDocuments.size());
		else log.debug("alDocuments.size():"+null);
		
		// With exactly one document, sFileId is that document's file id. It is Base64-encoded and
		// set on a new ShowFileAction, whose execute produces the response.
		if(alDocuments != null && alDocuments.size() == 1){ //ZWRÓCENIE POJEDYNCZEGO DOKUMENTU
	    	
	    	ShowFileAction fileAction = new ShowFileAction();
	    	fileAction.m_sFileId = Tools.encodeStringBase64(sFileId);
	    	return fileAction.execute(mapping, form, request, response);
	    }
		
	    // The class list receives documents, class id, name and index columns; iMaxPageSize equals
	    // the hit count, so every hit fits on one page.
	    if(alDocuments != null && alDocuments.size() > 1 && !Tools.isNullOrEmpty(sSearchType) &&
	    		sSearchType.compareToIgnoreCase("class") == 0){		    		
	    	
		    request.setAttribute("alDocuments", alDocuments);
		    request.setAttribute("docclassId", sObjId);
			request.setAttribute("name", sSearchObject);
			request.setAttribute("alIndecies", alShowIndecies);
			request.setAttribute("iMaxPageSize", new Integer(alDocuments.size()).toString());

		    
	    	return mapping.findForward("showDocumentList"); 
	    } 
	    
	    if(alDocuments != null && alDocuments.size() > 1 && !Tools.isNullOrEmpty(sSearchType) &&
	    		sSearchType.compareToIgnoreCase("link") == 0){		    		
	    	    	
	    	//POPRAWIENIE LISTY INDEKSÓW
	    	for(int i = 0;i<alDocuments.size();i++){
		    		
		    	DocumentData documentData = (DocumentData)alDocuments.get(i);
		    	ArrayList<IndexData> alNewIndexData = new ArrayList<IndexData>();
		    		
		    		// Builds each document's index list in the order of alShowIndecies. For each
		    		// link index, the connected class index id is looked up for the document's
		    		// class, and the first IndexData with that id is kept. A document whose class
		    		// has no connection for a link index, or that lacks the value, gets a shorter
		    		// list.
		    		for(int j = 0;j<alShowIndecies.size();j++){
		    			
		    			LinkIndexTable linkIndex = (LinkIndexTable) alShowIndecies.get(j);
		    			String sIndexId = hmLinkIndices.get(documentData.getLDocClassId()+"_"+linkIndex.getId());
		    			
		    			for(int k = 0;k<documentData.getAlIndecies().size();k++){		    				    			
		    				
		    				IndexData indexData = (IndexData)documentData.getAlIndecies().get(k);
		    				String sIndexDataId = new Long(indexData.getId()).toString();
		    				 
		    				if(sIndexId != null && sIndexDataId.compareToIgnoreCase(sIndexId) == 0){		    					
		    					alNewIndexData.add(indexData);
		    					break;
		    				}		    				
		    			}
		    		}
		    		documentData.setAlIndecies(alNewIndexData);
		    }
	    	    	    	
	    	// The same list object is stored in the session under two keys as well as in the
	    	// request.
	    	request.getSession().setAttribute("alDocuments",alDocuments);
	    	request.getSession().setAttribute("alDocumentsA",alDocuments);
	    	
		    request.setAttribute("alDocuments", alDocuments);
		    request.setAttribute("docclassId", sObjId);
			request.setAttribute("name", sSearchObject);
			request.setAttribute("alIndecies", alShowIndecies);
			request.setAttribute("iMaxPageSize", new Integer(alDocuments.size()).toString());

		    
	    	return mapping.findForward("showLinkDocumentList"); 
	    }
	    
		// Reached when the search type is missing or unknown, the class or link is not found, or
		// the searches return no document.
		return mapping.findForward("welcome");
	}
}
