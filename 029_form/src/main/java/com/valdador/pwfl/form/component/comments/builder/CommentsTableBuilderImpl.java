/*
 * Builds the server-side description of a comments grid panel for one process activity, in three
 * variants: build, buildHistory and buildPreview. Each variant starts from buildBase, which sets
 * the shared panel options, title, view texts, state id and header tool. It then adds a column
 * list, a bottom toolbar holding one PDF export button, and the translated texts for the
 * delete-comment confirmation. Every user-visible string goes through the injected FormTranslator,
 * keyed by the ActivityInfo or, for the removal column, by its locale. The builder holds only
 * injected collaborators, and each call creates new panel, column and toolbar objects.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.builder.ExportButtonBuilder;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.RenderedColumn;
import com.valdador.pwfl.form.component.column.RowNumberer;
import com.valdador.pwfl.form.component.column.builder.RowNumbererBuilder;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.comments.CommentsTable;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Params;
import com.valdador.pwfl.form.util.object.ViewConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("commentsTableBuilder")
@SuppressWarnings("PMD.TooManyMethods")
public class CommentsTableBuilderImpl implements CommentsTableBuilder {

    /**
     * Keys for the Params handed to the PDF export button. buildExportToPdfButtonParams pairs them
     * with the process and activity ids from ActivityInfo.
     */
    private static final String PROCESS_ID_PARAM_NAME = "processId";
    private static final String ACTIVITY_ID_PARAM_NAME = "activityId";

    @Autowired
    private RowNumbererBuilder rowNumbererBuilder;

    /**
     * The qualifier picks the export button builder bean named exportToPdfButtonBuilder. It
     * supplies both the full button, built from an endpoint path and params, and the parameterless
     * preview button.
     */
    @Autowired
    @Qualifier("exportToPdfButtonBuilder")
    private ExportButtonBuilder exportToPdfButtonBuilder;

    @Autowired
    @Qualifier("removeCommentColumnBuilder")
    private TableActionColumnBuilder removeCommentColumnBuilder;

    /**
     * Resolves every label and message here from a message key. Calls pass the ActivityInfo,
     * except the removal column, which passes only the locale.
     */
    @Autowired
    private FormTranslator formTranslator;

    /**
     * Produces the editable comments table: the full column set, an export button bound to this
     * process and activity, and the confirmation texts for deleting a comment. buildBase must run
     * first because it creates the panel that the later setters fill.
     */
    @Override
    public CommentsTable build(ActivityInfo activityInfo) {
        final CommentsTable panel = buildBase(activityInfo);
        panel.setColumns(buildColumns(activityInfo));
        panel.setBbar(buildBbar(activityInfo));
        panel.setDeleteCommentQuestion(buildDeleteCommentQuestion(activityInfo));
        panel.setYesText(buildYesText(activityInfo));
        panel.setNoText(buildNoText(activityInfo));
        panel.setCommentRemovedText(buildCommentRemovedText(activityInfo));
        return panel;
    }

    /**
     * Applies the options shared by all three variants, so a change here affects build,
     * buildHistory and buildPreview alike. The processId and activityId copied onto the panel are
     * the same values later sent as export parameters.
     */
    private CommentsTable buildBase(ActivityInfo activityInfo) {
        final CommentsTable panel = new CommentsTable();
        panel.setProcessId(activityInfo.getProcessId());
        panel.setActivityId(activityInfo.getActivityId());
        panel.setTitle(buildTitle(activityInfo));
        panel.setFrame(true);
        panel.setBorder(true);
        panel.setAutoScroll(true);
        panel.setColumnLines(true);
        panel.setCollapsible(true);
        panel.setTitleCollapse(true);
        panel.setViewConfig(buildViewConfig(activityInfo));
        panel.setMinWidth(WidthAndHeight.COMMENTS_TABLE_MIN_WIDTH);
        panel.setHeight(WidthAndHeight.STANDARD_FORM_TABLE_HEIGHT);
        panel.setStateful(true);
        panel.setStateId(buildStateId());
        panel.setTools(buildTools(activityInfo));
        panel.setHideCollapseTool(true);
        panel.setCls("form-comments-table");
        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Komentarze");
    }

    /**
     * Holds the texts shown while the grid has no rows and while it is loading, both translated
     * for the activity, and turns text selection on.
     */
    private ViewConfig buildViewConfig(ActivityInfo activityInfo) {
        final ViewConfig viewConfig = new ViewConfig();
        viewConfig.setEmptyText(buildEmptyText(activityInfo));
        viewConfig.setLoadingText(buildLoadingText(activityInfo));
        viewConfig.setEnableTextSelection(true);
        return viewConfig;
    }

    private String buildEmptyText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Brak_komentarzy");
    }

    private String buildLoadingText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Wczytywanie");
    }

    /**
     * A fixed string, so every comments table built here shares one state id, whatever its process
     * or activity. The column state ids set below are fixed strings too.
     */
    private String buildStateId() {
        return "state_id_comments_table";
    }

    /**
     * Adds one TOGGLE tool with a translated tooltip. buildBase then hides the panel's own
     * collapse tool, so this is the only tool in the header.
     */
    private List<Tool> buildTools(ActivityInfo activityInfo) {
        final Tool tool = new Tool();
        tool.setType(ToolType.TOGGLE);
        tool.setTooltip(formTranslator.translateMessage(activityInfo, "VariableSet.tooltip.toggle"));
        // Arrays.asList yields a fixed-size list of one tool, so adding to it afterwards throws
        // UnsupportedOperationException. The toolbar items use an ArrayList instead.
        return Arrays.asList(tool);
    }

    private Toolbar buildBbar(ActivityInfo activityInfo) {
        final Toolbar toolbar = new Toolbar();
        toolbar.setItems(buildBbarItems(activityInfo));
        return toolbar;
    }

    private List<Component> buildBbarItems(ActivityInfo activityInfo) {
        final List<Component> items = new ArrayList<>();
        items.add(buildExportToPdfButton(activityInfo));
        return items;
    }

    /**
     * Binds the button to the export endpoint path and to this activity's process and activity
     * ids, so each table's button carries its own ids.
     */
    private Button buildExportToPdfButton(ActivityInfo activityInfo) {
        final Params params = buildExportToPdfButtonParams(activityInfo);
        return exportToPdfButtonBuilder.build("api/form/comments/exportToPdf", params);
    }

    private Params buildExportToPdfButtonParams(ActivityInfo activityInfo) {
        final Params params = new Params();
        params.setParam(PROCESS_ID_PARAM_NAME, activityInfo.getProcessId());
        params.setParam(ACTIVITY_ID_PARAM_NAME, activityInfo.getActivityId());
        return params;
    }

    /**
     * List order is column order: row numberer, author, date, activity name, comment, removal
     * action, then the hidden comment id.
     */
    private List<Column> buildColumns(ActivityInfo activityInfo) {
        final List<Column> columns = new ArrayList<>();
        columns.add(buildRowNumbererColumn());
        columns.add(buildAuthorColumn(activityInfo));
        columns.add(buildDateColumn(activityInfo));
        columns.add(buildActivityNameColumn(activityInfo));
        columns.add(buildCommentColumn(activityInfo));
        columns.add(buildRemovableColumn(activityInfo));
        columns.add(buildCommentIdColumn());
        return columns;
    }

    private RowNumberer buildRowNumbererColumn() {
        return rowNumbererBuilder.build();
    }

    private Column buildAuthorColumn(ActivityInfo activityInfo) {
        final Column column = new Column();
        column.setDataIndex("author");
        column.setText(buildAuthorColumnText(activityInfo));
        column.setWidth(WidthAndHeight.COMMENT_TABLE_COLUMN_WIDTH);
        column.setStateId("author");
        return column;
    }

    private String buildAuthorColumnText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Autor");
    }

    /**
     * Centered, with its own date width constant rather than the shared comment column width that
     * the author and activity name columns use.
     */
    private Column buildDateColumn(ActivityInfo activityInfo) {
        final Column column = new Column();
        column.setDataIndex("date");
        column.setText(buildDateColumnText(activityInfo));
        column.setWidth(WidthAndHeight.COMMENT_TABLE_DATE_COLUMN_WIDTH);
        column.setAlign(ColumnAlignment.CENTER);
        column.setStateId("date");
        return column;
    }

    private String buildDateColumnText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Data");
    }

    /**
     * A RenderedColumn with wrapping on, so long activity names break over several lines. Its
     * state id is shortened to actname, while the other columns here use their dataIndex as state
     * id.
     */
    private Column buildActivityNameColumn(ActivityInfo activityInfo) {
        final RenderedColumn column = new RenderedColumn();
        column.setDataIndex("activityName");
        column.setText(buildActivityNameColumnText(activityInfo));
        column.setWidth(WidthAndHeight.COMMENT_TABLE_COLUMN_WIDTH);
        column.setWrapText(true);
        column.setStateId("actname");
        return column;
    }

    private String buildActivityNameColumnText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Nazwa_zadania");
    }

    /**
     * Takes the width left over after the fixed-width columns through FULL_FLEX, but never less
     * than the standard column width. Resizing is off, so its width comes only from the flex and
     * that minimum.
     */
    private Column buildCommentColumn(ActivityInfo activityInfo) {
        final RenderedColumn column = new RenderedColumn();
        column.setDataIndex("comment");
        column.setText(buildCommentColumnText(activityInfo));
        column.setFlex(WidthAndHeight.FULL_FLEX);
        column.setMinWidth(WidthAndHeight.COMMENT_TABLE_COLUMN_WIDTH);
        column.setResizable(false);
        column.setWrapText(true);
        column.setStateId("comment");
        return column;
    }

    private String buildCommentColumnText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Komentarz");
    }

    /**
     * TableActionColumnBuilder.build takes a Locale rather than an ActivityInfo, so only the
     * locale is passed on.
     */
    private Column buildRemovableColumn(ActivityInfo activityInfo) {
        return removeCommentColumnBuilder.build(activityInfo.getLocale());
    }

    /**
     * Keeps the comment id in the column set without showing it. The column is hidden and also not
     * hideable, so the user cannot switch it on. With no header text or width, it needs neither.
     */
    private Column buildCommentIdColumn() {
        final Column column = new Column();
        column.setDataIndex("commentId");
        column.setHidden(true);
        column.setHideable(false);
        column.setStateId("commentId");
        return column;
    }

    /**
     * Appends a question mark to the translated message, so a translation "X" yields "X?". A
     * translation that already ends in one would give "X??".
     */
    private String buildDeleteCommentQuestion(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Usunac_komentarz") + "?";
    }

    private String buildYesText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Tak");
    }

    private String buildNoText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Nie");
    }

    private String buildCommentRemovedText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Komentarz_zostal_usuniety");
    }

    /**
     * Assembles the panel exactly as build does, except that it uses buildHistoryColumns instead
     * of buildColumns. Both column methods add the same seven columns in the same order, so the
     * two results match until one of them changes.
     */
    @Override
    public CommentsTable buildHistory(ActivityInfo activityInfo) {
        final CommentsTable panel = buildBase(activityInfo);
        panel.setColumns(buildHistoryColumns(activityInfo));
        panel.setBbar(buildBbar(activityInfo));
        panel.setDeleteCommentQuestion(buildDeleteCommentQuestion(activityInfo));
        panel.setYesText(buildYesText(activityInfo));
        panel.setNoText(buildNoText(activityInfo));
        panel.setCommentRemovedText(buildCommentRemovedText(activityInfo));
        return panel;
    }

    private List<Column> buildHistoryColumns(ActivityInfo activityInfo) {
        final List<Column> columns = new ArrayList<>();
        columns.add(buildRowNumbererColumn());
        columns.add(buildAuthorColumn(activityInfo));
        columns.add(buildDateColumn(activityInfo));
        columns.add(buildActivityNameColumn(activityInfo));
        columns.add(buildCommentColumn(activityInfo));
        columns.add(buildRemovableColumn(activityInfo));
        columns.add(buildCommentIdColumn());
        return columns;
    }

    /**
     * Same as build except for the bottom toolbar. Its export button comes from buildPreview,
     * which gets no endpoint path or parameters, so it carries no process or activity id from this
     * builder. The columns, including the removal action column, and the delete texts stay
     * unchanged.
     */
    @Override
    public CommentsTable buildPreview(ActivityInfo activityInfo) {
        final CommentsTable panel = buildBase(activityInfo);
        panel.setColumns(buildColumns(activityInfo));
        panel.setBbar(buildBbarPreview(activityInfo));
        panel.setDeleteCommentQuestion(buildDeleteCommentQuestion(activityInfo));
        panel.setYesText(buildYesText(activityInfo));
        panel.setNoText(buildNoText(activityInfo));
        panel.setCommentRemovedText(buildCommentRemovedText(activityInfo));
        return panel;
    }

    private Toolbar buildBbarPreview(ActivityInfo activityInfo) {
        final Toolbar toolbar = new Toolbar();
        toolbar.setItems(buildBbarPreviewItems(activityInfo));
        return toolbar;
    }

    private List<Component> buildBbarPreviewItems(ActivityInfo activityInfo) {
        final List<Component> items = new ArrayList<>();
        items.add(buildExportToPdfButtonPreview());
        return items;
    }

    private Button buildExportToPdfButtonPreview() {
        return exportToPdfButtonBuilder.buildPreview();
    }

}
