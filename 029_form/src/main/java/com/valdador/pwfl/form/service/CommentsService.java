/*
 * Contract for adding, listing, exporting to PDF and deleting comments tied to a process
 * definition and activity, with callers identified by user id and texts localised by a Locale.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.dto.comments.CommentDto;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.Locale;

public interface CommentsService {

    Long add(String processDefId, String activityId, String comment, String userId);

    List<CommentDto> getAllForActivity(String processDefId, String activityId, String userId, Locale locale);

    byte[] exportToPdf(String processDefId, String activityId, String userId, Locale locale, Sorter sorter);

    byte[] exportToPdf(List<CommentDto> comments, Locale locale);

    boolean delete(String userId, Long commentId);

}
