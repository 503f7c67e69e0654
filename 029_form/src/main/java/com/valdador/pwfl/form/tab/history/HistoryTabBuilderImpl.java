/*
 * Builds the history tab as a panel. The tab builder creates the titled panel, and its items are
 * then set to a header followed by a history table built for the same activity. The title and
 * header text both come from message keys.
 */
package com.valdador.pwfl.form.tab.history;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.history.HistoryTable;
import com.valdador.pwfl.form.component.history.builder.HistoryTableBuilder;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.TabBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("historyTabBuilder")
public class HistoryTabBuilderImpl implements HistoryTabBuilder {

	@Autowired
	private TabBuilder tabBuilder;

	@Autowired
	private HistoryTableBuilder historyTableBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Panel build(ActivityInfo activityInfo) {
		// The title is translated in the activity's context, while the header below goes through
		// the shared message helper without it.
		Panel panel = tabBuilder.build("history_tab_panel", buildTitle(activityInfo));
		panel.setItems(buildItems(activityInfo));
		return panel;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Historia");
	}

	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		// List order is display order: the header comes first, then the table.
		items.add(tabBuilder.buildHeader(MessageHelper.getMessage("Historia_procesu")));
		items.add(buildHistoryTable(activityInfo));
		return items;
	}

	private HistoryTable buildHistoryTable(ActivityInfo activityInfo) {
		// All table content comes from the history table builder for this activity; this class
		// adds nothing to it.
		return this.historyTableBuilder.build(activityInfo);
	}
}
