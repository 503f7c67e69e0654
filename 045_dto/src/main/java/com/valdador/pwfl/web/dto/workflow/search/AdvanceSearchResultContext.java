/*
 * Immutable bundle of result columns, extras and display flags for advanced search results;
 * outside this package it can only be created through the builder.
 */
package com.valdador.pwfl.web.dto.workflow.search;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

import java.util.List;

@Value
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AdvanceSearchResultContext {
    List<AdvanceSearchResultColumnDto> advanceSearchResultColumns;
    AdvanceProcessSearchExtras advanceProcessSearchExtras;
    boolean isAdminMode;
    boolean isActivitySearch;
    boolean isCaptchaConfirmation;
    boolean showSearchResultOnResult;
    GroupAcceptanceContextDto groupAcceptanceContext;
    boolean showOnlyLatestActivityDetails;
    boolean enableDocumentZipExport;
    /**
     * Boxed, so it stays null when the builder does not set it, whereas unset boolean flags become
     * false.
     */
    Long bulkProcessDeletionConfirmationThreshold;
    boolean showExportDocumentsOnlyUsedClassesOption;
}
