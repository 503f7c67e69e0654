package com.valdador.pwfl.dashboard.support;

import com.valdador.pwfl.administration.user.UserInfo;

import org.springframework.stereotype.Component;

/**
 * The logged-in user of the request, for the dashboards.
 */
@Component("dashboardUserContext")
public class UserContext {

    public UserInfo getUser() {
        return com.valdador.pwfl.administration.user.UserContext.current().getUser();
    }
}
