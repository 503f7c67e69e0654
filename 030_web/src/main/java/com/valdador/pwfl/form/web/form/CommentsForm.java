/*
 * Turns comments sent as one JSON string into a list of CommentDto objects, read back through
 * getDtos.
 */
package com.valdador.pwfl.form.web.form;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdador.pwfl.form.dto.comments.CommentDto;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentsForm {

    private List<CommentDto> dtos;

    public List<CommentDto> getDtos() {
        return dtos;
    }

    public void setComments(String comments) {
        // A null or blank string leaves dtos as it was.
        if (StringUtils.isNotBlank(comments)) {
            this.dtos = new Gson().fromJson(comments, new TypeToken<List<CommentDto>>() {}.getType());
        }
    }
}
