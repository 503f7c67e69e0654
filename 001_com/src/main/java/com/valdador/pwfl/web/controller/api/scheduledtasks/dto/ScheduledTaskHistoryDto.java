/*
 * Builds the view of one run of a scheduled task from its history record and the files the run
 * produced. Dates become text in yyyy-MM-dd HH:mm:ss form. Result files are unwrapped to their
 * stored file entities, ordered, then mapped to file views.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.valdador.pwfl.administration.scheduledtask.file.ScheduledTaskResultFile;
import com.valdador.pwfl.customfile.dao.CustomFileEntity;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ScheduledTaskHistoryDto {

    private Long id;
    private String startDate;
    private String finishDate;
    private Boolean success;
    private String result;
    private List<HistoryFileDto> resultFiles;

    public ScheduledTaskHistoryDto(ScheduledTaskHistory historyEntity, List<ScheduledTaskResultFile> resultFiles) {
        this.id = historyEntity.getId();

        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; it
        // uses the JVM default time zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.startDate = dateFormatter.format(historyEntity.getStartDate());

        Date finishDate = historyEntity.getFinishDate();
        // A run with no finish date keeps this field null, and null fields stay out of nothing
        // here since no JSON filter applies.
        this.finishDate = finishDate != null ? dateFormatter.format(finishDate) : null;

        this.success = historyEntity.isSuccess();
        this.result = historyEntity.getResult();

        // Sorted by creation date ascending, so the oldest file comes first; a null creation date
        // makes the comparator throw NullPointerException.
        this.resultFiles = resultFiles.stream()
                .map(ScheduledTaskResultFile::getFile)
                .sorted(Comparator.comparing(CustomFileEntity::getCreationDate))
                .map(HistoryFileDto::new)
                .collect(Collectors.toList());
    }
}
