package com.valdador.pwfl.web.dto.workflow.search;

import lombok.Value;

/** The extra columns the search's results show: the attached documents, and adding documents. */
@Value
public class AdvanceProcessSearchExtras {
    boolean showAttachedDocuments;
    boolean allowAttachDocuments;
}
