/*
 * Lombok-built value holder describing a document link by ids, with a builder, an all-args
 * constructor, getters and setters.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Builder(toBuilder = true)
@AllArgsConstructor
@Setter
@Getter
public class ActivityDocumentCommon {

    private Long fileId;
    private Long fileVersionId;

    private String processId;
    private String activityId;

    private Long userId;
    private Date uploadDate;

    public boolean isActivityDocument() {
        // True only when activityId has non-whitespace text; null, "" or "  " give false.
        return StringUtils.isNotBlank(activityId);
    }


}
