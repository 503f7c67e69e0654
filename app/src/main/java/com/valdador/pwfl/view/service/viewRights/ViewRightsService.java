package com.valdador.pwfl.view.service.viewRights;

import com.talrarex.database.DBManagement;
import com.valdador.pwfl.web.util.SessionUtils;

import org.springframework.stereotype.Service;

/** Whether the logged user may open a search view: the user's own, one shared with the user or a public one that names nobody. */
@Service
public class ViewRightsService {

    public boolean hasRightsToView(Long viewId) {
        return new DBManagement().CheckUserSearchViews(SessionUtils.getLoggedUserName(), String.valueOf(viewId));
    }
}
