/*
 * Builds the borderless, centre-aligned panel of comment buttons and hands each button to its own
 * injected builder. The normal variant always holds the show-comment button and adds a save-form
 * button only when the save builder's shouldBuild accepts the activity. The history variant holds
 * the show-comment button alone. Both variants use the same CSS class and layout settings.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.SaveFormButton;
import com.valdador.pwfl.form.component.button.builder.SaveFormButtonBuilder;
import com.valdador.pwfl.form.component.comments.ShowCommentButton;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("commentOptionButtonsPanelBuilder")
public class CommentOptionButtonsPanelBuilderImpl implements CommentOptionButtonsPanelBuilder {

    @Autowired
    private SaveFormButtonBuilder saveFormButtonBuilder;
    @Autowired
    private ShowCommentButtonBuilder showCommentButtonBuilder;

    @Override
    public Panel build(ActivityInfo activityInfo, FormTemplate formTemplate) {
        Panel panel = new Panel();
        panel.setCls("form-comments-buttons");
        panel.setBorder(false);
        panel.setButtonAlign(ButtonAlignment.CENTER);
        panel.setButtons(buildButtons(activityInfo, formTemplate));
        return panel;
    }

    /**
     * The order is fixed with show-comment first, so the save button is always second when it is
     * present.
     */
    private List<Button> buildButtons(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Button> buttons = new ArrayList<>();
        buttons.add(buildShowCommentButton(activityInfo));
        // The template is only needed by the save button, so it is passed on only when shouldBuild
        // returns true.
        if (saveFormButtonBuilder.shouldBuild(activityInfo)) {
            buttons.add(buildSaveFormButton(activityInfo, formTemplate));
        }
        return buttons;
    }

    private ShowCommentButton buildShowCommentButton(ActivityInfo activityInfo) {
        return showCommentButtonBuilder.build(activityInfo);
    }

    private SaveFormButton buildSaveFormButton(ActivityInfo activityInfo, FormTemplate formTemplate) {
        return saveFormButtonBuilder.build(activityInfo, formTemplate);
    }

    @Override
    public Panel buildHistory(ActivityInfo activityInfo) {
        Panel panel = new Panel();
        panel.setCls("form-comments-buttons");
        panel.setBorder(false);
        panel.setButtonAlign(ButtonAlignment.CENTER);
        // A single-element list, because this variant never carries a save button.
        panel.setButtons(Collections.singletonList(buildShowCommentButton(activityInfo)));
        return panel;
    }
}
