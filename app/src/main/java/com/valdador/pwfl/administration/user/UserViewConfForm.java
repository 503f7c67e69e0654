package com.valdador.pwfl.administration.user;

import lombok.Getter;
import lombok.Setter;

/**
 * The appearance settings a user saves through the API, as the request body carries them: each
 * value the raw string stored under its setting, null when not sent. A change for other users names
 * them by resourceName (a user or, with isGroup, a group; blank for all users).
 */
@Getter
@Setter
public class UserViewConfForm {

    private String language;
    private String pageSize;
    private String defaultView;
    private String defaultViewName;
    private String notifs;
    private String blockChangeNotifs;
    private String emails;
    private String taskAvatar;
    private String viewAvatar;
    private String template;
    private String compactTemplate;
    private String resourceName;
    private Boolean isGroup;
    private boolean globalChange;
}
