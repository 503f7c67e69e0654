/*
 * Assembles the configuration object for a grid of the documents attached to one process activity,
 * in two variants: build gives the working table and buildHistory gives a history table. Both
 * start from buildBase, which fills in the process and activity ids, a translated title, collapse
 * behaviour, margin, height, view texts and a toggle tool. Each variant then adds its own column
 * list and the same bottom toolbar, which holds an export-to-ZIP button bound to the activity.
 * Only build attaches the document info window. Texts come from formTranslator using the
 * ActivityInfo, and the action-style columns come from injected builders that receive only the
 * activity's locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.builder.ExportButtonBuilder;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.RenderedColumn;
import com.valdador.pwfl.form.component.column.RowNumberer;
import com.valdador.pwfl.form.component.column.builder.RowNumbererBuilder;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.documents.DocumentsTable;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.component.window.builder.DocumentInfoWindowBuilder;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.Params;
import com.valdador.pwfl.form.util.object.ViewConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("documentsTableBuilder")
public class DocumentsTableBuilderImpl implements DocumentsTableBuilder {
	/**
	 * Request parameter names for the export button; buildExportToZipButtonParameters pairs them
	 * with the process and activity ids from ActivityInfo.
	 */
	private static final String PROCESS_ID_PARAM_NAME = "processId";
	private static final String ACTIVITY_ID_PARAM_NAME = "activityId";

	@Autowired
	private RowNumbererBuilder rowNumbererBuilder;

	/**
	 * The three TableActionColumnBuilder fields share one interface, so the Qualifier name alone
	 * decides which bean fills each one; swapping names would swap the columns that appear.
	 */
	@Autowired
	@Qualifier("documentInfoColumnBuilder")
	private TableActionColumnBuilder documentInfoColumnBuilder;

	@Autowired
	@Qualifier("documentActionsColumnBuilder")
	private TableActionColumnBuilder documentActionsColumnBuilder;

	@Autowired
	private DocumentInfoWindowBuilder documentInfoWindowBuilder;

	@Autowired
	@Qualifier("showDocumentColumnBuilder")
	private TableActionColumnBuilder showDocumentColumnBuilder;

	@Autowired
	@Qualifier("exportToZipButtonBuilder")
	private ExportButtonBuilder exportToZipButtonBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Autowired
	private Experimental experimental;

	/**
	 * Creates a new DocumentsTable on every call, so panels built for different activities share
	 * no state beyond the injected builders.
	 */
	@Override
	public DocumentsTable build(ActivityInfo activityInfo) {
		DocumentsTable panel = buildBase(activityInfo);
		panel.setColumns(buildColumns(activityInfo));
		panel.setDocumentInfoWindow(buildDocumentInfoWindow(activityInfo));
		panel.setBbar(buildToolbar(activityInfo));
		return panel;
	}

	/**
	 * Settings common to both variants; anything changed here affects the working table and the
	 * history table alike.
	 */
	private DocumentsTable buildBase(ActivityInfo activityInfo) {
		
		DocumentsTable panel = new DocumentsTable();
		panel.setProcessId(activityInfo.getProcessId());
		panel.setActivityId(activityInfo.getActivityId());
		panel.setTitle(buildTitle(activityInfo));
		panel.setFrame(false);
		panel.setColumnLines(true);
		panel.setCls(" documents-table");
		// The panel collapses when its title is clicked, while the default collapse tool is
		// hidden; buildTools adds a TOGGLE tool in its place.
		panel.setCollapsible(true);
		panel.setHideCollapseTool(true);
		panel.setTitleCollapse(true);
		panel.setStyle(buildStyle());
		panel.setHeight(WidthAndHeight.STANDARD_FORM_TABLE_HEIGHT);
		panel.setViewConfig(buildViewConfig(activityInfo));
		panel.setTools(buildTools(activityInfo));

		return panel;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Dokumenty");
	}

	private CSSStyle buildStyle() {
		CSSStyle style = new CSSStyle();
		style.setMarginTop(10);
		return style;
	}

	/**
	 * Empty and loading texts are translated per activity, and text selection is enabled so users
	 * can copy cell values.
	 */
	private ViewConfig buildViewConfig(ActivityInfo activityInfo) {
		ViewConfig viewConfig = new ViewConfig();
		viewConfig.setEmptyText(buildEmptyText(activityInfo));
		viewConfig.setLoadingText(buildLoadingText(activityInfo));
		viewConfig.setEnableTextSelection(true);
		return viewConfig;
	}

	private String buildEmptyText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Brak_dokumentow");
	}

	private String buildLoadingText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Wczytywanie");
	}

	/**
	 * List order is display order: the row numberer, six data columns, the info and actions
	 * columns, then three hidden columns for fileId, encodedFileId and documentClassId.
	 */
	private List<Column> buildColumns(ActivityInfo activityInfo) {
		List<Column> columns = new ArrayList<>();
		columns.add(buildRowNumbererColumn());
		columns.add(buildNameColumn(activityInfo));
		columns.add(buildDescriptionColumn(activityInfo));
		columns.add(buildDocumentClassNameColumn(activityInfo));
		columns.add(buildDateColumn(activityInfo));
		columns.add(buildSizeColumn(activityInfo));
		columns.add(buildOwnerColumn(activityInfo));
		columns.add(buildInfoColumn(activityInfo));
		columns.add(buildActionsColumn(activityInfo));
		columns.add(buildFileIdColumn());
		columns.add(buildEncodedFileIdColumn());
		columns.add(buildDocumentClassIdColumn());
		return columns;
	}

	private RowNumberer buildRowNumbererColumn() {
		return rowNumbererBuilder.build();
	}

	/**
	 * Name and description use RenderedColumn with HTML encoding switched on; the other data
	 * columns are plain Column objects without that setting.
	 */
	private Column buildNameColumn(ActivityInfo activityInfo) {
		RenderedColumn column = new RenderedColumn();
		column.setDataIndex("name");
		column.setText(buildNameColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		column.setEncodeHtml(true);
		return column;
	}

	private String buildNameColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Nazwa_dokumentu");
	}

	private Column buildDescriptionColumn(ActivityInfo activityInfo) {
		RenderedColumn column = new RenderedColumn();
		column.setDataIndex("description");
		column.setText(buildDescriptionColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		column.setEncodeHtml(true);
		return column;
	}

	private String buildDescriptionColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Opis");
	}

	private Column buildDocumentClassNameColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("documentClassName");
		column.setText(buildDocumentClassNameColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildDocumentClassNameColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Klasa_dokumentow");
	}

	/**
	 * Date and size are centered; every visible data column uses FULL_FLEX, so they share the
	 * available width.
	 */
	private Column buildDateColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("date");
		column.setAlign(ColumnAlignment.CENTER);
		column.setText(buildDateColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildDateColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Data");
	}

	private Column buildSizeColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("size");
		column.setAlign(ColumnAlignment.CENTER);
		column.setText(buildSizeColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildSizeColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Rozmiar");
	}

	private Column buildOwnerColumn(ActivityInfo activityInfo) {
		Column column = new Column();
		column.setDataIndex("owner");
		column.setText(buildOwnerColumnText(activityInfo));
		column.setFlex(WidthAndHeight.FULL_FLEX);
		return column;
	}

	private String buildOwnerColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Wlasciciel");
	}

	/**
	 * The info and actions builders get only the locale, not the whole ActivityInfo, so they
	 * cannot depend on process or activity ids.
	 */
	private Column buildInfoColumn(ActivityInfo activityInfo) {
		return documentInfoColumnBuilder.build(activityInfo.getLocale());
	}

	private Column buildActionsColumn(ActivityInfo activityInfo) {
		return documentActionsColumnBuilder.build(activityInfo.getLocale());
	}

	/**
	 * The three id columns are hidden and marked not hideable, so they carry row values without
	 * being offered as visible columns.
	 */
	private Column buildFileIdColumn() {
		Column column = new Column();
		column.setDataIndex("fileId");
		column.setHidden(true);
		column.setHideable(false);
		return column;
	}

	private Column buildEncodedFileIdColumn() {
		Column column = new Column();
		column.setDataIndex("encodedFileId");
		column.setHidden(true);
		column.setHideable(false);
		return column;
	}

	private Column buildDocumentClassIdColumn() {
		Column column = new Column();
		column.setDataIndex("documentClassId");
		column.setHidden(true);
		column.setHideable(false);
		return column;
	}

	private Window buildDocumentInfoWindow(ActivityInfo activityInfo) {
		return documentInfoWindowBuilder.build(activityInfo);
	}

	/**
	 * Reuses buildBase and the export toolbar, but sets history columns and no document info
	 * window.
	 */
	@Override
	public DocumentsTable buildHistory(ActivityInfo activityInfo) {
		DocumentsTable panel = buildBase(activityInfo);
		panel.setColumns(buildHistoryColumns(activityInfo));
		panel.setBbar(buildToolbar(activityInfo));
		return panel;
	}

	/**
	 * Both variants get a toolbar holding only the export button.
	 */
	private Toolbar buildToolbar(ActivityInfo activityInfo) {
		Toolbar toolbar = new Toolbar();
		toolbar.setItems(buildToolbarItems(activityInfo));
		return toolbar;
	}

	private List<Component> buildToolbarItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildExportToZipButton(activityInfo));
		return items;
	}

	/**
	 * The button targets a relative API path, and the process and activity ids built below are
	 * passed with it.
	 */
	private Button buildExportToZipButton(ActivityInfo activityInfo) {
		Params params = buildExportToZipButtonParameters(activityInfo);
		return exportToZipButtonBuilder.build("api/form/documents/exportToZip", params);
	}

	private Params buildExportToZipButtonParameters(ActivityInfo activityInfo) {
		Params params = new Params();
		params.setParam(PROCESS_ID_PARAM_NAME, activityInfo.getProcessId());
		params.setParam(ACTIVITY_ID_PARAM_NAME, activityInfo.getActivityId());
		return params;
	}

	/**
	 * Unlike buildColumns, this list has no info or actions column; a show-document column takes
	 * their place, and encodedFileId is the only hidden id column kept.
	 */
	private List<Column> buildHistoryColumns(ActivityInfo activityInfo) {
		List<Column> columns = new ArrayList<>();
		columns.add(buildRowNumbererColumn());
		columns.add(buildNameColumn(activityInfo));
		columns.add(buildDescriptionColumn(activityInfo));
		columns.add(buildDocumentClassNameColumn(activityInfo));
		columns.add(buildDateColumn(activityInfo));
		columns.add(buildSizeColumn(activityInfo));
		columns.add(buildOwnerColumn(activityInfo));
		columns.add(buildShowDocumentColumn(activityInfo));
		columns.add(buildEncodedFileIdColumn());
		return columns;
	}

	private Column buildShowDocumentColumn(ActivityInfo activityInfo) {
		return showDocumentColumnBuilder.build(activityInfo.getLocale());
	}

	/**
	 * Returns a fixed-size list from Arrays.asList, so calling add on it later throws
	 * UnsupportedOperationException.
	 */
	private List<Tool> buildTools(ActivityInfo activityInfo) {
		Tool tool = new Tool();
		tool.setType(ToolType.TOGGLE);
		tool.setTooltip(formTranslator.translateMessage(activityInfo, "VariableSet.tooltip.toggle"));
		return Arrays.asList(tool);
	}

}
