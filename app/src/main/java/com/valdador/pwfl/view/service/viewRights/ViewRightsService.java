package com.valdador.pwfl.view.service.viewRights;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.web.util.SessionUtils;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/** Whether the logged user may open a search view: the user's own, one shared with the user or a public one that names nobody. */
@Service
public class ViewRightsService {

    public boolean hasRightsToView(Long viewId) {
        return new DBManagement().CheckUserSearchViews(SessionUtils.getLoggedUserName(), String.valueOf(viewId));
    }

    /** Whether the user may open the view of the owner. */
    public boolean hasRightsToView(String viewId, String ownerUserName, String userName) {
        return StringUtils.equals(ownerUserName, userName) || new DBManagement().CheckUserSearchViews(userName, viewId);
    }

    /** Whether the user may view the processes of the definition the owner's view searches (none for a view of no definition). */
    public boolean hasRightsToProcessInView(String processDefId, String ownerUserName, String userName) {
        if (StringUtils.isBlank(processDefId)) {
            return false;
        }
        try {
            return Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().view().custom(processDefId).build(),
                    userName, false, false) != -1;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
