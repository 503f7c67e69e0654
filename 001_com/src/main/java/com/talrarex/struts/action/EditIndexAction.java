/*
 * For a session with a username, loads the index named by the indexId request parameter and copies
 * its fields into the form, then forwards to "showChangeIndex". Requests without such a session go
 * to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.struts.form.IndexForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditIndexAction extends Action {

	public EditIndexAction() {
	    }
	    public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
	    {
	        IndexForm indexForm = ( IndexForm )form;
	        HttpSession session = request.getSession( false );
	        if( session != null && ( session.getAttribute( "username" ) != null ) ) 
	        {
	        	String docclassId = request.getParameter("docclassId");
		        String indexId = request.getParameter("indexId");
		        
		        DBManagement dbm = new DBManagement();
		        IndexTable index = dbm.getIndex(indexId);
		        // When no index is found, the form is left as it was and the same view is still
		        // shown.
		        if( index != null ) {
		            // linkId holds the index id exactly as it came in the request.
		            indexForm.setLinkId(indexId);
		            // The form's class id comes from the stored index, not from the docclassId
		            // request parameter.
		            indexForm.setDocclassId(index.getDocclassId().toString());
		            indexForm.setIndexName(index.getIndexName());
		            indexForm.setIndexDescription(index.getIndexDescription());
		            indexForm.setIndexType(index.getIndexType());
		            indexForm.setIndexValue(index.getIndexValues());
		        }

		        return mapping.findForward( "showChangeIndex" );
	        }
	        return mapping.findForward( "disconnect" );
	    }
}
