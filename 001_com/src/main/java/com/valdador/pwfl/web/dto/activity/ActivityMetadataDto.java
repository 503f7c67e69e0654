/*
 * Three display flags for an activity: process and activity names, comments, and documents.
 */
package com.valdador.pwfl.web.dto.activity;

public record ActivityMetadataDto(
        boolean showProcessAndActivityName,
        boolean showComments,
        boolean showDocuments
) {
}
