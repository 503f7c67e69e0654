/*
 * Assembles a collapsible process-history table from one ActivityInfo: panel flags, a view
 * configuration with translated empty and loading texts, nine columns, a toggle tool and a top
 * toolbar. Translated strings go through the injected FormTranslator with the activity info, with
 * two exceptions. The title comes from MessageHelper, and the details column header is translated
 * by its own builder from the activity's locale alone. The only fields are injected collaborators,
 * so nothing from one build call is kept for the next.
 */
package com.valdador.pwfl.form.component.history.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.column.Column;
import com.valdador.pwfl.form.component.column.RenderedColumn;
import com.valdador.pwfl.form.component.column.RowNumberer;
import com.valdador.pwfl.form.component.column.builder.RowNumbererBuilder;
import com.valdador.pwfl.form.component.column.builder.TableActionColumnBuilder;
import com.valdador.pwfl.form.component.history.HistoryTable;
import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.component.toolbar.builder.ToolbarFiller;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;
import com.valdador.pwfl.form.util.enumeration.ToolType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.ViewConfig;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("historyTableBuilder")
public class HistoryTableBuilderImpl implements HistoryTableBuilder {
	
	@Autowired
	private RowNumbererBuilder rowNumbererBuilder;
	/**
	 * The qualifier picks the TableActionColumnBuilder registered as historyDetailsColumnBuilder,
	 * so swapping the implementation means changing this name.
	 */
	@Autowired
	@Qualifier("historyDetailsColumnBuilder")
	private TableActionColumnBuilder historyDetailsColumnBuilder;
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public HistoryTable build(ActivityInfo activityInfo) {
		HistoryTable panel = new HistoryTable();
		// The process id is copied from the activity onto the table itself, separately from the
		// hidden processId column on each row.
		panel.setProcessId(activityInfo.getProcessId());
		panel.setFrame(false);
		panel.setColumnLines(true);
		panel.setCollapsible(true);
		panel.setHideCollapseTool(true);
		panel.setTitleCollapse(true);
		panel.setTitle(MessageHelper.getMessage("Historia_procesu"));
		panel.setViewConfig(buildViewConfig(activityInfo));
		panel.setColumns(buildColumns(activityInfo));
		panel.setTools(buildTools(activityInfo));
		Toolbar toolbar = createToolbar(activityInfo);
		panel.setTbar(toolbar);
		return panel;
	}
	
	private Toolbar createToolbar(ActivityInfo activityInfo) {
		Toolbar toolbar = new Toolbar();
		ToolbarFiller filler = new ToolbarFiller();
		Button showButton = createShowButton(activityInfo);
		Button hideButton = createHideButton(activityInfo);
		// Arrays.asList gives a fixed-size list, so adding items later throws
		// UnsupportedOperationException. The filler comes first and the show button precedes the
		// hide button.
		toolbar.setItems(Arrays.asList(new Component[]{filler, showButton, hideButton}));
		return toolbar;
	}
 	
	/**
	 * The show and hide buttons differ only in icon class, tooltip key and itemId, and the itemIds
	 * are the only identifiers set on them.
	 */
	private Button createShowButton(ActivityInfo activityInfo) {
		Button button = new Button();
		button.setScale("small");
		button.setIconCls("dvnt-icon-show");
		button.setTooltip(formTranslator.translateMessage(activityInfo, "Pokaz_zadania_systemowe"));
		button.setItemId("showButton");
		return button;
	}
	
	private Button createHideButton(ActivityInfo activityInfo) {
		Button button = new Button();
		button.setScale("small");
		button.setIconCls("dvnt-icon-hide");
		button.setTooltip(formTranslator.translateMessage(activityInfo, "Ukryj_zadania_systemowe"));
		button.setItemId("hideButton");
		return button;
	}
 	
	/**
	 * Only empty text, loading text and text selection are set, and both texts are translated per
	 * activity.
	 */
	private ViewConfig buildViewConfig(ActivityInfo activityInfo) {
		ViewConfig viewConfig = new ViewConfig();
		viewConfig.setEmptyText(buildEmptyText(activityInfo));
		viewConfig.setLoadingText(buildLoadingText(activityInfo));
		viewConfig.setEnableTextSelection(true);
        return viewConfig;
    }
	
	private String buildEmptyText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Brak_historii_procesu");
	}
    
	private String buildLoadingText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Wczytywanie");
	}
    
	/**
	 * The list order fixes the column order: row number, activity name, start and finish dates,
	 * performer, status, details, and then the two hidden id columns last.
	 */
	private List<Column> buildColumns(ActivityInfo activityInfo) {
		List<Column> columns = new ArrayList<>();
		columns.add(buildRowNumbererColumn());
		columns.add(buildActivityNameColumn(activityInfo));
		columns.add(buildStartDateColumn(activityInfo));
		columns.add(buildFinishDateColumn(activityInfo));
		columns.add(buildPerformerColumn(activityInfo));
		columns.add(buildStatusColumn(activityInfo));
		columns.add(buildDetailsColumn(activityInfo));
		columns.add(buildProcessIdColumn());
		columns.add(buildActivityIdColumn());
		return columns;
	}
    
	private RowNumberer buildRowNumbererColumn() {
		return rowNumbererBuilder.build();
	}
    
	private Column buildActivityNameColumn(ActivityInfo activityInfo) {
		// Activity name and performer use RenderedColumn with wrapText, so long values wrap; the
		// dates and status are plain Columns.
		RenderedColumn column = new RenderedColumn();
    	column.setDataIndex("activityName");
    	column.setSortable(false);
    	column.setText(buildActivityNameColumnText(activityInfo));
    	// This is the only flex-sized column. The dates, performer, status and details columns get
    	// fixed widths, so this one takes the remaining width.
    	column.setFlex(WidthAndHeight.FULL_FLEX);
    	column.setWrapText(true);
        return column;
    }
    
	private String buildActivityNameColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Nazwa_zadania");
	}
    
    private Column buildStartDateColumn(ActivityInfo activityInfo) {
    	Column column = new Column();
    	column.setDataIndex("startDate");
    	column.setSortable(false);
    	column.setText(buildStartDateColumnText(activityInfo));
    	// Both date columns share HISTORY_TABLE_DATE_COLUMN_WIDTH and centre alignment, so
    	// changing the constant resizes both.
    	column.setWidth(WidthAndHeight.HISTORY_TABLE_DATE_COLUMN_WIDTH);
    	column.setAlign(ColumnAlignment.CENTER);
        return column;
    }
    
	private String buildStartDateColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Data_rozpoczecia");
	}
    
    private Column buildFinishDateColumn(ActivityInfo activityInfo) {
    	Column column = new Column();
    	column.setDataIndex("finishDate");
    	column.setSortable(false);
    	column.setText(buildFinishDateColumnText(activityInfo));
    	column.setWidth(WidthAndHeight.HISTORY_TABLE_DATE_COLUMN_WIDTH);
    	column.setAlign(ColumnAlignment.CENTER);
        return column;
    }
    
	private String buildFinishDateColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Data_zakonczenia");
	}
    
	private Column buildPerformerColumn(ActivityInfo activityInfo) {
		RenderedColumn column = new RenderedColumn();
    	column.setDataIndex("performer");
    	column.setSortable(false);
    	column.setText(buildPerformerColumnText(activityInfo));
    	column.setWidth(WidthAndHeight.HISTORY_TABLE_COLUMN_WIDTH);
    	column.setWrapText(true);
        return column;
    }
    
	private String buildPerformerColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Wykonawca");
	}
    
    private Column buildStatusColumn(ActivityInfo activityInfo) {
    	Column column = new Column();
    	column.setDataIndex("status");
    	column.setSortable(false);
    	column.setText(buildStatusColumnText(activityInfo));
    	// Status shares HISTORY_TABLE_COLUMN_WIDTH with the performer column but, unlike it, does
    	// not wrap.
    	column.setWidth(WidthAndHeight.HISTORY_TABLE_COLUMN_WIDTH);
        return column;
    }
    
	private String buildStatusColumnText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Status_zadania");
	}
	
	private Column buildDetailsColumn(ActivityInfo activityInfo) {
		// Delegates to the injected details-column builder, which receives only the activity's
		// locale rather than the whole ActivityInfo.
		return historyDetailsColumnBuilder.build(activityInfo.getLocale());
	}
	
	/**
	 * Hidden and not hideable, so the processId field stays in the column model while the user
	 * cannot reveal it. The activityId column below follows the same rule.
	 */
	private Column buildProcessIdColumn() {
		Column column = new Column();
    	column.setDataIndex("processId");
    	column.setHidden(true);
    	column.setHideable(false);
        return column;
    }
	
	private Column buildActivityIdColumn() {
		Column column = new Column();
    	column.setDataIndex("activityId");
    	column.setHidden(true);
    	column.setHideable(false);
        return column;
    }
    
	private List<Tool> buildTools(ActivityInfo activityInfo) {
		// A single toggle tool; as with the toolbar items, Arrays.asList returns a fixed-size,
		// one-element list.
		Tool tool = new Tool();
		tool.setType(ToolType.TOGGLE);
		tool.setTooltip(formTranslator.translateMessage(activityInfo, "VariableSet.tooltip.toggle"));
		return Arrays.asList(tool);
    }
 	  
}
