/*
 * One recorded sharing step as returned to callers: its id, user, UTC comment time, comment and
 * the state it set.
 */
package com.valdador.pwfl.xpdl.share.dto.share;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class XpdlDocumentShareDto {

    private Long id;
    private String userId;
    private LocalDateTime commentDateUTc;
    private String comment;
    private String state;
}
