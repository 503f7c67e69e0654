/*
 * Holds the display flags for a process activity: whether its task tab settings show, and which of
 * the documents, info, description, history and map panels appear.
 */
package com.valdador.pwfl.web.dto.administration.processActivities;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ProcessActivitySettingsDto {
    boolean taskTabSettingsVisability;
    boolean showDocumentsPanel;
    boolean showDocumentsInHistory;
    boolean showInfoPanel;
    boolean showDescriptionPanel;
    boolean showHistoryPanel;
    boolean showMapPanel;
}
