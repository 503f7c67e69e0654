/*
 * For a session with a username, loads a document and its class using the ids in the request. It
 * puts a URL-encoded id=value string of the document's index values into the form. Each index of
 * the class gets the document's value as its default (booleans as "on"/"off") and a translated
 * name. It then forwards to "showChangeDocument". Requests without such a session go to
 * "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.IndexTable;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.DocumentForm;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.context.i18n.LocaleContextHolder;

public class EditDocumentAction extends Action{
	
	public static Logger log = Logger.getLogger(EditDocumentAction.class);

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {		

		HttpSession session = request.getSession( false );
        if( session != null && ( session.getAttribute( "username" ) != null ) ) 
        {
        	String sUserName = ( String )session.getAttribute( "username" );
		 
        	I18NCustom custom = new I18NCustom(LocaleContextHolder.getLocale());
        	DocumentForm documentForm = (DocumentForm)form;
			String documentId = request.getParameter("documentId");		  
			String docClassId = request.getParameter("docClassId");
			String source = request.getParameter("source");
			
			request.setAttribute("source", source);
			
			ArrayList alIndecies=null;			
			String sValues = "";			
			
			documentForm.setDocclassId(docClassId);	
			documentForm.setDocumentId(documentId);	
			
			DBManagement dbm = new DBManagement();
			// The document and class are loaded before the empty-id check below, so both lookups
			// run even when docClassId is null or empty.
			DocumentData document = dbm.GetDocument(docClassId, documentId);
			DocClassTable docClassTable = dbm.getDocClass(docClassId);
			
			// A null or empty class id skips all index preparation but still forwards to the same
			// view.
			if((docClassId!=null)&&docClassId.compareToIgnoreCase("")!=0) {	
			
				alIndecies = dbm.GetAllIndecies(docClassId);
				
				/*
				 *  Tworzenie tablicy elementów, które są jednocześnie indeksami dokmentu
				 *   indexId => indeks dokumentu 
				 */
				HashMap<String,IndexData> hmIndecies = new HashMap<String,IndexData>();
					
				try {
					
				// Only the separators are URL-encoded; the ids and values are appended as they
				// are. For example, ids 3 and 5 with values a and b give "3%3Da%265%3Db".
				for(int i=0;i<document.getAlIndecies().size();i++){
					IndexData index = document.getAlIndecies().get(i);
					hmIndecies.put(index.getId()+"",index);
					if(i!=0) sValues +=URLEncoder.encode("&","UTF-8");
					sValues += index.getId() + URLEncoder.encode("=","UTF-8") + index.getValue();
				}
				} catch (UnsupportedEncodingException e) {				
					log.error(e.getMessage(), e);
				}
				
				documentForm.setValues(sValues);
				
				/* Scalanie dostępnych indeksów dla klasy dokumentów
				 * i tych, które znajdują się w danym dokumencie. 
				 */
				for(int z=0;z<alIndecies.size();z++){
					IndexTable index = (IndexTable) alIndecies.get(z);
					// The document's value is looked up by the index id as a string. The code
					// requires the document to carry a value for every index of its class,
					// otherwise index2 is null.
					IndexData index2 = hmIndecies.get(index.getId()+"");
					
					if(index.getIndexType().equalsIgnoreCase("boolean"))
					{
						// A value of "true" in any case becomes "on", and any other value becomes
						// "off".
						index.setIndexDefaultValue(index2.getValue().equalsIgnoreCase("true")?"on":"off");
					}
					else
					{
						index.setIndexDefaultValue(index2.getValue());
					}
					
					// The index name is replaced by its translation for the current locale, on the
					// same IndexTable objects sent to the view.
					index.setIndexName(custom.getString(index.getIndexName()));
				}
				
				request.setAttribute("docClassName", custom.getString(docClassTable.getDocClassName()));
				request.setAttribute("alIndecies", alIndecies);
				
				return mapping.findForward("showChangeDocument");
			}
			else{
				alIndecies = null;
			}
			return mapping.findForward("showChangeDocument");
		}
        return mapping.findForward("disconnect");
	}	
}
