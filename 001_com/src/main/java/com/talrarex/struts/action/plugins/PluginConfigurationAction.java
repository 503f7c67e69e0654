/*
 * Shows admins which users and groups hold the right to a plugin, and supplies the list builder
 * that the add and delete right actions reuse. execute checks the session and admin status, stores
 * the rights list and the plugin name in the request, and picks the full configuration page or the
 * rights table alone based on the source parameter. getResourcesForPlugin reads users and groups
 * with two listRights calls on the same right path and merges them into PluginRight rows.
 */
package com.talrarex.struts.action.plugins;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PluginConfigurationAction extends Action {
    public static final String PLUGIN_NAME_ATTRIBUTE_NAME = "pluginName";
    public static final String PLUGIN_ID_PARAMETER_NAME = "pluginId";
    public static final String PLUGIN_RIGHTS_ATTRIBUTE_NAME = "pluginRights";

    /**
     * One row of the rights table: a user or group name, a flag telling which of the two it is,
     * and the id of the plugin the right belongs to. As a non-static inner class, it is created
     * through an instance of the enclosing action.
     */
    public class PluginRight {
        private String resource;
        private boolean group;
        private String pluginId;

        public PluginRight() {
        }

        public PluginRight(String resource, boolean group, String pluginId) {
            this.resource = resource;
            this.group = group;
            this.pluginId = pluginId;
        }

        public String getPluginId() {
            return pluginId;
        }

        public String getResource() {
            return resource;
        }

        public boolean isGroup() {
            return group;
        }

        public void setGroup(boolean group) {
            this.group = group;
        }

        public void setPluginId(String pluginId) {
            this.pluginId = pluginId;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

    }

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        HttpSession session = request.getSession(false);
        String username = null != session ? (String) session.getAttribute("username") : null;
        if (null != session && null != username) {

            // Non-admins are sent to "welcome" before any rights are read.
            if (!Authorization.checkIsUserAdmin(username)) {
                return mapping.findForward("welcome");
            }

            String pluginId = request.getParameter("pluginId");
            
            List<PluginRight> rights = getResourcesForPlugin(pluginId);
            
            request.setAttribute(PLUGIN_RIGHTS_ATTRIBUTE_NAME, rights);

            // The result of getPlugin is dereferenced directly, so pluginId has to name a plugin
            // that PluginManager holds.
            String pluginName = PluginManager.getInstance().getPlugin(pluginId).getConfiguration().getName();
            request.setAttribute(PLUGIN_NAME_ATTRIBUTE_NAME, pluginName);

            // A source of "displayTag" is answered with the rights table view alone; any other
            // value, or none, gets the full configuration page.
            boolean fromDisplayTag = "displayTag".equals(request.getParameter("source"));
            if (fromDisplayTag) {
                return mapping.findForward("showPluginRights");
            }

            return mapping.findForward("showPluginConfiguration");
        }

        return mapping.findForward("welcome");
    }

    /**
     * Users come first, then groups, each in the iteration order of its returned set; a name found
     * in both sets appears twice, once with group false and once with true. The method is
     * package-private, so the add and delete right actions in the same package can call it.
     */
    List<PluginRight> getResourcesForPlugin(String pluginId) {
        Set<String> authorizedUsers = Authorization.listRights(RightTreeBuilder.builder().system().plugins().custom(pluginId).build(), false);
        Set<String> authorizedGroups = Authorization.listRights(RightTreeBuilder.builder().system().plugins().custom(pluginId).build(), true);

        List<PluginRight> rights = new ArrayList<>();
        for (String user : authorizedUsers) {
            rights.add(new PluginRight(user, false, pluginId));
        }

        for (String group : authorizedGroups) {
            rights.add(new PluginRight(group, true, pluginId));
        }
        return rights;
    }
}
