/*
 * Assembles the comments container from three items: a buttons panel, a comment-entry panel and a
 * comments table, each made by an injected builder. Every variant starts from the same base
 * container with item id commentsContainer, a border and a CSS class, then fills in its items.
 * build and buildPreview share the template-aware buttons panel and differ only in which table
 * method they call. buildHistory uses the history buttons panel and the history table but reuses
 * the same comment area panel.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.comments.CommentsTable;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("commentsContainerBuilder")
public class CommentsContainerBuilderImpl implements CommentsContainerBuilder {

    @Autowired
    private CommentOptionButtonsPanelBuilder commentOptionButtonsPanelBuilder;
    @Autowired
    private CommentAreaPanelBuilder commentAreaPanelBuilder;
    @Autowired
    private CommentsTableBuilder commentsTableBuilder;

    @Override
    public Container build(ActivityInfo activityInfo, FormTemplate formTemplate) {
        Container container = buildBase();
        container.setItems(buildItems(activityInfo, formTemplate));
        return container;
    }

    /**
     * A new container is created on each call, so the variants never share an instance, yet all
     * three carry the same itemId.
     */
    private Container buildBase() {
        Container container = new Container();
        container.setItemId("commentsContainer");
        container.setBorder(true);
        container.setCls("form-bottom-container");
        return container;
    }

    /**
     * The table is appended last, which gives the item order buttons, comment area, table.
     */
    private List<Component> buildItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Component> items = buildBaseItems(activityInfo, formTemplate);
        items.add(buildCommentsTable(activityInfo));
        return items;
    }

    /**
     * This must stay a mutable list, because buildItems and buildPreviewItems append the table to
     * it afterwards.
     */
    private List<Component> buildBaseItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Component> items = new ArrayList<>();
        items.add(buildCommentOptionButtonsPanel(activityInfo, formTemplate));
        items.add(buildCommentAreaPanel(activityInfo));
        return items;
    }

    private Panel buildCommentOptionButtonsPanel(ActivityInfo activityInfo, FormTemplate formTemplate) {
        return commentOptionButtonsPanelBuilder.build(activityInfo, formTemplate);
    }

    private FormPanel buildCommentAreaPanel(ActivityInfo activityInfo) {
        return commentAreaPanelBuilder.build(activityInfo);
    }

    private CommentsTable buildCommentsTable(ActivityInfo activityInfo) {
        return commentsTableBuilder.build(activityInfo);
    }

    /**
     * No template is needed here, because neither the history buttons panel nor the history table
     * takes one.
     */
    @Override
    public Container buildHistory(ActivityInfo activityInfo) {
        Container container = buildBase();
        container.setItems(buildHistoryItems(activityInfo));
        return container;
    }

    private List<Component> buildHistoryItems(ActivityInfo activityInfo) {
        List<Component> items = buildBaseHistoryItems(activityInfo);
        items.add(buildHistoryCommentsTable(activityInfo));
        return items;
    }

    /**
     * The comment area panel is the same one the editable variant uses; only the buttons panel
     * switches to its history form, which has no save button.
     */
    private List<Component> buildBaseHistoryItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();
        items.add(buildHistoryCommentOptionButtonsPanel(activityInfo));
        items.add(buildCommentAreaPanel(activityInfo));
        return items;
    }

    private Panel buildHistoryCommentOptionButtonsPanel(ActivityInfo activityInfo) {
        return commentOptionButtonsPanelBuilder.buildHistory(activityInfo);
    }

    private CommentsTable buildHistoryCommentsTable(ActivityInfo activityInfo) {
        return commentsTableBuilder.buildHistory(activityInfo);
    }

    @Override
    public Container buildPreview(ActivityInfo activityInfo, FormTemplate formTemplate) {
        Container container = buildBase();
        container.setItems(buildPreviewItems(activityInfo, formTemplate));
        return container;
    }

    /**
     * Reuses the editable variant's buttons and comment area, so the preview still shows a save
     * button whenever shouldBuild allows it. Only the table comes from buildPreview.
     */
    private List<Component> buildPreviewItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Component> items = buildBaseItems(activityInfo, formTemplate);
        items.add(buildCommentsTablePreview(activityInfo));
        return items;
    }

    private CommentsTable buildCommentsTablePreview(ActivityInfo activityInfo) {
        return commentsTableBuilder.buildPreview(activityInfo);
    }
}
