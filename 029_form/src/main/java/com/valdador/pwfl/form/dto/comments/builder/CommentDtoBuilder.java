/*
 * Declares one contract that turns workflow Comment objects into CommentDto lists for a given
 * activity, user and locale.
 */
package com.valdador.pwfl.form.dto.comments.builder;

import com.valdador.pwfl.form.dto.comments.CommentDto;
import com.valdador.pwfl.workflow.process.Comment;

import java.util.List;
import java.util.Locale;

public interface CommentDtoBuilder {

  List<CommentDto> build(List<Comment> comments, String activityId, String userId,
      boolean formatComments, Locale locale);

}
