/*
 * Returns a saved process map to callers: its id, dates, name, sharing state and the stored map
 * JSON as raw bytes rather than decoded text.
 */
package com.valdador.pwfl.xpdl.share.dto.lite;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class XpdlDocumentLiteDto {

    private Long id;
    private LocalDateTime createdDate;
    private LocalDateTime modifiedDate;
    private String processName;
    private String state;
    private byte[] processMapJson;
}
