/*
 * Resolves a named document class or link (set of documents), plus index values sent as
 * `indices[name]` parameters, into a document search, and routes the request by how many documents
 * match. The class branch searches one document class directly. The link branch maps each link
 * index to the document class indexes joined to it, searches every class involved and merges the
 * results. One hit is handed straight to `ShowFileAction`, several hits go to a list view and none
 * goes to the welcome page. `auth`, the read-right check, the shared index name list and the
 * collected `alShowIndecies` tie the two branches to the final dispatch.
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
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action; all per-request state lives in locals of `execute`, so the instance itself holds
 * none.
 */
public class GotoAction extends Action {
	public static Logger log = Logger.getLogger(GotoAction.class);
	public GotoAction() {
	}
	/**
	 * Only the `search` values `class` and `link` (any case) run a search; any other value leaves
	 * `alDocuments` null and ends on `welcome`.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//Pobieranie sesji
		I18N oMessage = new I18N(request);
		HttpSession session = request.getSession(false);
		String sUserName = (String)session.getAttribute("username");		
		// Rights are checked unless the system parameter is set to something other than `true`; an
		// unset parameter counts as `true`.
		String sAuthorizeUser = SystemProperties.getString(DefinedSystemParameter.AUTHORIZE_USER_FOR_FILE);
		boolean auth = (sAuthorizeUser == null || sAuthorizeUser.equalsIgnoreCase("true") ? true : false);
		
		
		
		String sSearchType = request.getParameter("search");
		String sSearchObject = request.getParameter("name");
		String sSearchIndexId = request.getParameter("indices");
		String sSearchObjectValue = "";	
		// Collects the index objects to display: `IndexTable` entries (possibly null) for a class
		// search, only `LinkIndexTable` entries for a link search, which the cast in the link list
		// branch relies on.
		ArrayList alShowIndecies = new ArrayList();
		String sObjId = null;
		ArrayList alDocuments = null;
		
		Vector<String> vIndices = new Vector<String>();
		// Keyed by document class id; each value maps that class's indexes to the searched value,
		// so one link search can query several classes.
		HashMap<String, HashMap> hmDocIndecis = new HashMap<String, HashMap>();
		HashMap<String, String> hmParamIndecis = new HashMap<String, String>();
		// Keyed `<docClassId>_<linkIndexId>` and holding the id of the class index joined to that
		// link index; used later to trim each found document's index list.
		HashMap<String, String> hmLinkIndices  = new HashMap<String, String>();	
		  
		// Each listed character in the name is replaced by the escaped one; without a name nothing
		// is found and the request ends on the welcome page.
		for(int k=0;sSearchObject!=null&&k<sSearchObject.length();k++)
		{
			sSearchObject = sSearchObject.replace('³','\u0142');
		    sSearchObject = sSearchObject.replace('¹','\u0105');
		    sSearchObject = sSearchObject.replace('ê','\u0119');
		    sSearchObject = sSearchObject.replace('ñ','\u0144');
		    sSearchObject = sSearchObject.replace('æ','\u0107');
		    sSearchObject = sSearchObject.replace('¿','\u017C');
		    sSearchObject = sSearchObject.replace('¥','\u0104');
		    sSearchObject = sSearchObject.replace('£','\u0141');
		    sSearchObject = sSearchObject.replace('Ê','\u0118');
		    sSearchObject = sSearchObject.replace('Æ','\u0106');
		    sSearchObject = sSearchObject.replace('Ñ','\u0143');
		    sSearchObject = sSearchObject.replace('¯','\u017B');
		}
		
		
		Map<String, String[]> mParameterMap = request.getParameterMap();
		Object obj[] = mParameterMap.keySet().toArray();
		for(int i=0; i<obj.length; i++)
		{
			// Parameter names are scanned rather than `indices` alone, so any number of
			// `indices[...]` criteria can be sent at once.
			sSearchObjectValue = (String) obj[i];
			if(sSearchObjectValue.startsWith("indices") && sSearchObjectValue.indexOf('[') >= 0
					&& sSearchObjectValue.indexOf(']') > sSearchObjectValue.indexOf('['))
			{
				int iPos = sSearchObjectValue.indexOf('[');
		        int iEnd = sSearchObjectValue.indexOf(']');
		        // Example: `indices[Kod\Nr]` yields the index name `Kod/Nr`, and its request value
		        // is stored under that converted name.
		        String sIndex = sSearchObjectValue.substring(iPos + 1, iEnd);
		        sIndex=sIndex.replace('\\','/');
		        
		        sIndex = sIndex.replace('³','\u0142');
			    sIndex = sIndex.replace('¹','\u0105');
			    sIndex = sIndex.replace('ê','\u0119');
			    sIndex = sIndex.replace('ñ','\u0144');
			    sIndex = sIndex.replace('æ','\u0107');
			    sIndex = sIndex.replace('¿','\u017C');
			    sIndex = sIndex.replace('¥','\u0104');
			    sIndex = sIndex.replace('£','\u0141');
			    sIndex = sIndex.replace('Ê','\u0118');
			    sIndex = sIndex.replace('Æ','\u0106');
			    sIndex = sIndex.replace('Ñ','\u0143');
			    sIndex = sIndex.replace('¯','\u017B');

		        vIndices.add(sIndex);	
		        
		        // The value is read with the unconverted parameter name, since that is the key the
		        // request actually holds.
		        String value =  request.getParameter(sSearchObjectValue);
			    log.debug("sIndex:"+sIndex);
			    log.debug("value:"+value);	
		        hmParamIndecis.put(sIndex, value);
			}				
		}
		
		DBManagement dbm = new DBManagement();	
		
		String sFileId = "";
		// The document class is looked up by name, and the search uses only indexes that exist in
		// that class.
		if(!Tools.isNullOrEmpty(sSearchType)&&(sSearchType.compareToIgnoreCase("class")==0))
		{
			//takie jest za³o¿enie ¿e nazwa klasy dokumentów jest unikalna
			DocClassTable docclass = dbm.getDocClassByName(sSearchObject);
			if(docclass!=null)
			{
			    
			    int rights;
				// `checkRight` returns 0 for a granted right; any other result stops the request
				// with a no-rights message.
				if(!auth)
					rights = 0;
				else
				{
					String rightsToCheck = "system.archive.docclasses." + docclass.getId() + ".read";
					rights = Authorization.checkRight(rightsToCheck,sUserName, false, false);
				}
				if(0 != rights)
				{
					request.setAttribute("message", oMessage.getString("Brak_uprawnien"));
					return mapping.findForward("showErrorMessage");
				}	
				
				sObjId = docclass.getId().toString();	
				//takie jest za³o¿enie ¿e nazwa indeksu w klasie dokumentów jest unikalna
				HashMap<IndexTable, String> hmIndecies = new HashMap<IndexTable, String>();
				
				for(int z=0; z<vIndices.size(); z++)
				{	
					sSearchIndexId = vIndices.get(z);			
					IndexTable index = dbm.getIndexByNameInDocClass(docclass.getId().toString(), sSearchIndexId);
					// Added even when null, so the displayed index list keeps one position per
					// requested name.
					alShowIndecies.add(index); 
					if(index!=null)
					{
						sSearchObjectValue = hmParamIndecis.get(sSearchIndexId);
						hmIndecies.put(index, sSearchObjectValue);
					}
					else
						log.debug("Brak indeksu "+sSearchIndexId+" w klasie dokumentów: "+sSearchObject);						
				}
				
				// Every requested index that was found becomes a search criterion; indexes that
				// were not found are only logged and ignored.
				alDocuments = DBManagement.SearchDocClass(hmIndecies, docclass.getId().toString(), "", 
						"", "", 0, 0, 
						0, 0, 0L);	
				//jezeli jest tylko jeden dokument to przechodzimy od razu do akccji ShowFileAction
				for(int j=0;j<alDocuments.size(); j++)
					{
					DocumentData documentData = (DocumentData)alDocuments.get(j);
						long lFileId = documentData.getLFileId();
						sFileId = lFileId+"";
						break;
					}	
				}		
		}		
		
		if(!Tools.isNullOrEmpty(sSearchType)&&(sSearchType.compareToIgnoreCase("link")==0))
		{
			//takie jest za³o¿enie ¿e nazwa linku jest unikalna
			LinkTable link = dbm.getLinkByName(sSearchObject);
			if(link!=null)
			{
				//pobranie wszystkich indeksów dla linku
				ArrayList<LinkIndexTable> alLinkInices = dbm.GetAllLinkIndecies(link.getId().toString());
				// The link's own index names are appended after the requested ones; these have no
				// parameter value, so their criteria get a null value from `hmParamIndecis`.
				for(LinkIndexTable linkIndexTable : alLinkInices)
				{
					if(!vIndices.contains(linkIndexTable.getIndexName()))
						vIndices.add(linkIndexTable.getIndexName());
				}				
				
			    int rights;
			    
			    if(!auth)
			    	rights = 0;
			    else
			    {
				    String rightsToCheck = "system.archive.links." + link.getId() + ".read";
				    rights = Authorization.checkRight(rightsToCheck,sUserName, false, false);
			    }
			    if(0 != rights)
				{
					request.setAttribute("message", oMessage.getString("Brak_uprawnien"));
					return mapping.findForward("showErrorMessage");
				}
				sObjId = link.getId().toString();				
				//takie jest za³o¿enie ¿e nazwa indeksu w zestawie dokumentów jest unikalna
				for(int z=0; z<vIndices.size(); z++)
				{
					sSearchIndexId = vIndices.get(z);
					LinkIndexTable linkIndex = dbm.getLinkIndexByName(link.getId().toString(), sSearchIndexId);
					if(linkIndex!=null)
					{
						alShowIndecies.add(linkIndex);			
						//pobranie odnoœników dla indeksu
						ArrayList<LinkConnectionTable> alLinkConnection = dbm.getLinkConnectionByLinkIndex(linkIndex.getId().toString());
						//przechodze po ka¿dym indeksie klasy dokumentów za³acz¹
						for(int i = 0; i <alLinkConnection.size(); i++)
						{		
							LinkConnectionTable linkConnection = alLinkConnection.get(i);
							Long LDocClassId = linkConnection.getDocClassId();
							Long LIndexId = linkConnection.getIndexId();
							//pobranie indeksu klasy dokumentów
							HashMap<IndexTable, String> hmIndecies = hmDocIndecis.get(LDocClassId.toString());
							if(hmIndecies==null)
								hmIndecies = new HashMap<IndexTable, String>();
							
							IndexTable index = DBManagement.getIndex(LIndexId.toString());		
							sSearchObjectValue = hmParamIndecis.get(sSearchIndexId);					
							hmIndecies.put(index, sSearchObjectValue);
							hmDocIndecis.put(LDocClassId.toString(), hmIndecies);							
							// Records which class index stands behind this link index for this
							// class; for example, class 5, link index 7 and class index 12 give
							// `5_7` → `12`.
							hmLinkIndices.put(LDocClassId+"_"+linkIndex.getId(), index.getId().toString());
						}
					}
					else
						log.debug("Brak indeksu "+sSearchIndexId+" w zestawie dokumentów: "+sSearchObject);	
				}
				// Classes are searched in hash-key order, so which class supplies `sFileId` first
				// is not fixed.
				Object objDocIds[] = hmDocIndecis.keySet().toArray();
				//przechodze po wszystkich klas dokumentów dla zestawu dokumentów
				for(int i=0; i<objDocIds.length; i++)
				{
					String sDocId = (String) objDocIds[i];
					HashMap<IndexTable, String> hmIndecies = hmDocIndecis.get(sDocId);				
					//wyszukanie wszystkich dokumentów w klasie dokumentów za³acz¹
					ArrayList alTempDocuments = DBManagement.SearchDocClass(hmIndecies, sDocId, "", 
							"", "", 0, 0, 
							0, 0, 0L);				
					//jezeli jest tylko jeden dokument to przechodzimy od razu do akccji ShowFileAction
					for(int j=0;j<alTempDocuments.size(); j++)
					{
					DocumentData documentData = (DocumentData)alTempDocuments.get(j);
						long lFileId = documentData.getLFileId();
						// Only the first non-empty class result sets the file id; later classes do
						// not overwrite it.
						if(Tools.isNullOrEmpty(sFileId))
							sFileId = lFileId+"";
						break;
					}				
					if(alDocuments==null)
						alDocuments = new ArrayList();				
					alDocuments.addAll(alTempDocuments);
				}				
			}	
		}
		
		
		if(alDocuments!=null)
			log.debug("alDocuments.size():"+alDocuments.size());
		else
			log.debug("alDocuments.size():"+alDocuments);
		//jezeli jest tylko jeden dokument to przechodzimy od razu do akccji ShowFileAction
		if(alDocuments!=null&&alDocuments.size()==1)
		{
			ShowFileAction fileAction = new ShowFileAction();
			fileAction.m_sFileId = Tools.encodeStringBase64(sFileId);
			return fileAction.execute(mapping, form, request, response);		
		}
		else if(alDocuments!=null&&alDocuments.size()>1&&!Tools.isNullOrEmpty(sSearchType)&&(sSearchType.compareToIgnoreCase("class")==0))
		{
			request.setAttribute("alDocuments", alDocuments);
			request.setAttribute("docclassId", sObjId);
			request.setAttribute("name", sSearchObject);
			request.setAttribute("alIndecies", alShowIndecies);
			// The page size equals the result count, so the whole list fits on one page.
			request.setAttribute("iMaxPageSize",new Integer(alDocuments.size()).toString());		
			
			return mapping.findForward("showDocumentList");		
		}else if(alDocuments!=null&&alDocuments.size()>1&&!Tools.isNullOrEmpty(sSearchType)&&(sSearchType.compareToIgnoreCase("link")==0))
		{	
			// Reduces each document's indexes to those shown for the link, in the order of
			// `alShowIndecies`; link indexes with no joined index in that document's class are
			// left out.
			for(int i=0;i<alDocuments.size();i++)
			{
				DocumentData documentData = (DocumentData)alDocuments.get(i);	
					ArrayList<IndexData> alNewIndexData = new ArrayList<IndexData>();
					for(int j=0;j<alShowIndecies.size();j++)
					{
						LinkIndexTable linkIndex = (LinkIndexTable)alShowIndecies.get(j);
						//pobranie indeksu linku dla klasy dokumentów
						String sIndexId = hmLinkIndices.get(documentData.getLDocClassId()+"_"+linkIndex.getId());
						for(int k=0;k<documentData.getAlIndecies().size();k++)
						{
							IndexData indexData = documentData.getAlIndecies().get(k);
							String sIndexDataId = (new Long(indexData.getId()).toString());
							// `sIndexId` is null when the link index has no connection to this
							// document's class; such link indexes add nothing.
							if(sIndexId != null && sIndexDataId.compareToIgnoreCase(sIndexId)==0)
							{
								alNewIndexData.add(indexData);
								break;
							}						
						}					
					}
					documentData.setAlIndecies(alNewIndexData);
					log.debug("i:"+i);
					log.debug("documentData.getAlIndecies():"+documentData.getAlIndecies());	
					log.debug("documentData.getAlIndecies().size:"+documentData.getAlIndecies().size());
				
			}
			
			// Kept in the session under two names as well as in the request, so later requests can
			// reach the same result list.
			request.getSession().setAttribute("alDocuments",alDocuments);
			request.getSession().setAttribute("alDocumentsA",alDocuments);
			request.setAttribute("alDocuments",alDocuments);
			request.setAttribute("docclassId", sObjId);
			request.setAttribute("name", sSearchObject);
			request.setAttribute("alIndecies", alShowIndecies);
			request.setAttribute("iMaxPageSize",new Integer(alDocuments.size()).toString());		
			
			
			return mapping.findForward("showLinkDocumentList");	
		}			
		else
			return mapping.findForward("welcome");	
	}
}
