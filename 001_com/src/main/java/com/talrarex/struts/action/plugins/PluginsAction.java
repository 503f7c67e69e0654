/*
 * Lists the plugins a logged-in user may open. The user first needs a result of 0 or 1 from
 * checkRight on the plugins branch itself; each plugin returned by
 * PluginConfigurationDAO.getPlugins is then kept only if checkRight on its own path returns 0. The
 * filtered list and its size go into the request for either a full page or the table alone. Any
 * exception is logged and ends at "welcome".
 */
package com.talrarex.struts.action.plugins;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.plugin.PluginConfiguration;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.persistence.plugins.PluginConfigurationDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PluginsAction extends Action{
  
    public static Logger log = Logger.getLogger(PluginsAction.class);
    
	
    @Override
    public ActionForward execute (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
	        HttpSession session = request.getSession(false);
	        String userName;
	        if(session != null) {
	            // The empty block only stores the username; a null attribute, like a missing
	            // session, ends at "welcome".
	            if ( (userName = (String)session.getAttribute("username"))!=null){}
	            else {
	                return (mapping.findForward("welcome"));
	            }
	        } else {
	            return (mapping.findForward("welcome"));
	        }
	        int rights;
	        String rightLevel = RightTreeBuilder.builder().system().plugins().build();
	        // Any other result skips the listing and reaches the welcome forward after the try
	        // block.
	        if (((rights = Authorization.checkRight(rightLevel, userName, false, false)) == 1) || (rights == 0)){
	            List<PluginConfiguration> allowedPlugins = PluginConfigurationDAO.getPlugins(0, 0);
	            
	            List<PluginConfiguration> tempPlugins = new ArrayList<PluginConfiguration>();
	            Connection conn = null;
	            // One connection is opened for all per-plugin checks and closed in finally, even
	            // if a check throws.
	            try {
	                conn = DBManagement.ConnectToDB();
	                for (PluginConfiguration pluginConfiguration : allowedPlugins) {
	                    rightLevel = RightTreeBuilder.builder().system().plugins().custom(pluginConfiguration.getId()).build();
	                    if(Authorization.checkRight(conn,rightLevel, userName, false, false) == 0){
	                        tempPlugins.add(pluginConfiguration);
	                    }
	                }
	            } finally {
	                DBManagement.CloseConnection(conn);
	            }
	            // From here on, only the plugins that passed their own check are used.
	            allowedPlugins = tempPlugins;
	            
                     // This is the size of the filtered list as a string: with five plugins of
                     // which two pass, it is "2".
                     request.setAttribute("iMaxPageSize", new Integer(allowedPlugins.size()).toString());
	            request.setAttribute("plugins_data", allowedPlugins);
	            
	            boolean fromDisplayTag = "displayTag".equals(request.getParameter("source"));
	            if(fromDisplayTag){
	                return mapping.findForward("showPluginsTable");
	            }
	            
	            return (mapping.findForward("showPlugins"));
	        }
	        
	    }
	    catch (Exception e) {
	    	log.error(e.getMessage(), e);
	    }    
	    return (mapping.findForward("welcome")); 
    }
}
