/*
 * Carries one view's id, name, level and URL. The only constructor sets all four, so there is no
 * no-argument form; Lombok adds getters and setters.
 */
package com.valdador.pwfl.administration.user;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserViewDataDto {

    private String viewId;

    private String viewName;

    private int viewLevel;

    private String url;

    public UserViewDataDto(String viewId, String viewName, int viewLevel, String url) {
        this.viewId = viewId;
        this.viewName = viewName;
        this.viewLevel = viewLevel;
        this.url = url;
    }

}
