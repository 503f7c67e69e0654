/*
 * Builder-built holder for one user's or group's right level on a link, plus a deletable flag.
 */
package com.valdador.pwfl.archive;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class LinkProtection {
    private Long linkId;
    private String userName;
    private Boolean isGroup;
    private String rightLevel;
    private boolean deletable;
}
