package com.valdador.pwfl.xpdl.share.dao.lite;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A shared process map as the list of shares shows it.
 */
@Getter
@AllArgsConstructor
public class XpdlDocumentLiteView {

    private Long id;
    private String userId;
    private String processName;
    private String state;
    private LocalDateTime modifiedDate;
}
