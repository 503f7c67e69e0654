/*
 * Looks up the stored User by the username of the current UserContext, querying UserService again
 * on every call.
 */
package com.valdador.pwfl.favourites.support;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The logged-in user of the request, as stored.
 */
@Component
public class UserHelper {

    @Autowired
    private UserService userService;

    public User getUser() {
        return userService.getUser(UserContext.current().getUser().getUserName());
    }
}
