/*
 * Builds the required comment text area for an activity: it has a fixed size, scrolls
 * automatically, caps the input length and shows its validation messages under the field,
 * translated for that activity.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.constant.Length;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("commentAreaBuilder")
public class CommentAreaBuilderImpl implements CommentAreaBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public TextArea build(ActivityInfo activityInfo) {
        TextArea field = new TextArea();
        field.setName("comment");
        field.setWidth(WidthAndHeight.COMMENT_AREA_WIDTH);
        field.setHeight(WidthAndHeight.COMMENT_AREA_HEIGHT);
        field.setAutoScroll(true);
        field.setMsgTarget(MessageTarget.UNDER);
        // Blank input fails validation, and the translated text set on the next line is the
        // message shown when that happens.
        field.setAllowBlank(false);
        field.setBlankText(buildBlankText(activityInfo));
        field.setMaxLength(Length.MAX_COMMENT_LENGTH);
        field.setMaxLengthText(buildMaxLengthText(activityInfo));
        return field;
    }

    private String buildBlankText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Komentarz_jest_pusty");
    }

    private String buildMaxLengthText(ActivityInfo activityInfo) {
        // The literal {0} placeholder is added after the translated text and is not filled here.
        // It is left for whatever formats the message to replace with the maximum length.
        return formTranslator.translateMessage(activityInfo, "Maksymalna_dlugosc_pola_wynosi") + " {0}";
    }
}
