/*
 * Builds the modal archive search results window in two variants that share identical size and
 * behaviour settings. Each passes the caller's process, activity, document class, index map, user
 * and locale unchanged to the injected SearchDocumentsInArchiveTableBuilder. The table it returns
 * becomes the window's single item. The extended variant also forwards sort field, sort direction
 * and displayed index names to the table builder's extended method, and adds a top toolbar with a
 * filler and a search text field. Title and placeholder text are translated from the locale alone.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveTable;
import com.valdador.pwfl.form.component.documents.SearchTextFieldInSearchDocumentsArchiveWindow;
import com.valdador.pwfl.form.component.documents.builder.SearchDocumentsInArchiveTableBuilder;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.component.toolbar.builder.ToolbarFiller;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.constant.SearchDocumentsInArchiveWindowConfig;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("searchDocumentsInArchiveWindowBuilder")
public class SearchDocumentsInArchiveWindowBuilderImpl 
	implements SearchDocumentsInArchiveWindowBuilder {

	/**
	 * Both variants get their table from this injected builder, so neither works on an instance
	 * created outside Spring.
	 */
	@Autowired
	private SearchDocumentsInArchiveTableBuilder 
		searchDocumentsInArchiveTableBuilder;
	
	@Autowired
	private FormTranslator formTranslator;
	
	/**
	 * Sizes and minimum sizes come from SearchDocumentsInArchiveWindowConfig; none of the
	 * arguments are checked here before being forwarded.
	 */
	@Override
	public Window build(String processDefinitionId, String activityDefinitionId,
						Long documentClassId, Map<Long, Object> indexes,
						String username, Locale locale) {
		
		Window window = new Window();
		// The title lookup takes only the locale, unlike the ActivityInfo-based lookups in the
		// other window builders.
		window.setTitle(buildTitle(locale));
		window.setLayout(Layout.FIT);
		window.setWidth(SearchDocumentsInArchiveWindowConfig.WIDTH);
		window.setHeight(SearchDocumentsInArchiveWindowConfig.HEIGHT);
		window.setMinWidth(SearchDocumentsInArchiveWindowConfig.MIN_WIDTH);
		window.setMinHeight(SearchDocumentsInArchiveWindowConfig.MIN_HEIGHT);
		window.setClosable(true);
		window.setModal(true);
		window.setConstrainHeader(true);
		window.setShadow(false);
		window.setItems(buildItems(processDefinitionId, activityDefinitionId,
								   documentClassId, indexes, username, locale));		
		return window;
	}
	
	/**
	 * Repeats every setting of build, so any change to size, modality, layout or shadow must be
	 * made in both methods to keep the two variants alike.
	 */
	@Override
	public Window buildExtendedWindow(String processDefinitionId, 
									  String activityDefinitionId,
									  Long documentClassId,
									  Map<Long, Object> indexes,
									  String sortBy,
									  String sortDirection,
									  List<String> displayedIndexNames,
									  String username,
									  Locale locale) {
		
		Window window = new Window();
		window.setTitle(buildTitle(locale));
		window.setLayout(Layout.FIT);
		window.setWidth(SearchDocumentsInArchiveWindowConfig.WIDTH);
		window.setHeight(SearchDocumentsInArchiveWindowConfig.HEIGHT);
		window.setMinWidth(SearchDocumentsInArchiveWindowConfig.MIN_WIDTH);
		window.setMinHeight(SearchDocumentsInArchiveWindowConfig.MIN_HEIGHT);
		window.setClosable(true);
		window.setModal(true);
		window.setConstrainHeader(true);
		window.setShadow(false);
		// The extra sort and display arguments keep their order when passed through the helper
		// methods to the table builder.
		window.setItems(buildItemsExtendedWindow(
							processDefinitionId, activityDefinitionId,
							documentClassId, indexes, sortBy, sortDirection,
							displayedIndexNames, username, locale));
		// Only the extended variant gets this toolbar; the search field's placeholder is the
		// translated search text for the same locale.
		window.setTbar(buildToolbarSearchTextField(buildEmptyText(locale)));
		return window;
	}
	
	/**
	 * Creates a new toolbar whose two items are, in order, a ToolbarFiller and a new search text
	 * field with the given placeholder; swapping them changes where the field sits.
	 */
	private Toolbar buildToolbarSearchTextField(String emptyText) {
		List<Component> toolbarItems = new ArrayList<Component>();
		toolbarItems.add(new ToolbarFiller());
		SearchTextFieldInSearchDocumentsArchiveWindow searchTextField =
			new SearchTextFieldInSearchDocumentsArchiveWindow();
		searchTextField.setEmptyText(emptyText);
		toolbarItems.add(searchTextField);
		Toolbar tbar = new Toolbar();
		tbar.setItems(toolbarItems);
		return tbar;
	}
	
	private String buildTitle(Locale locale) {
		return formTranslator.translateMessage(
				locale, "Znalezione_dokumenty");
	}
	
	private String buildEmptyText(Locale locale) {
		return formTranslator.translateMessage(
				locale, "Szukaj");
	}
	
	/**
	 * Wraps the basic table in a new single-element list, the form that Window.setItems accepts.
	 */
	private List<Component> buildItems(String processDefinitionId,
									   String activityDefinitionId,
									   Long documentClassId,
									   Map<Long, Object> indexes,
									   String username,
									   Locale locale) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildSearchDocumentsInArchiveTable(
						processDefinitionId, activityDefinitionId,
						documentClassId, indexes, username, locale));
		return items;
	}
	
	/**
	 * Mirrors buildItems, but builds the extended table and passes the sort and displayed-index
	 * arguments along.
	 */
	private List<Component> buildItemsExtendedWindow(
			String processDefinitionId,
			String activityDefinitionId,
			Long documentClassId, 
			Map<Long, Object> indexes,
			String sortBy,
			String sortDirection,
			List<String> displayedIndexNames,
			String username, 
			Locale locale) {
		List<Component> items = new ArrayList<Component>();
		items.add(buildSearchDocumentsInArchiveExtendedTable(
				processDefinitionId, activityDefinitionId, 
				documentClassId, indexes, sortBy, sortDirection,
				displayedIndexNames, username, locale));
		return items;
	}
	
	/**
	 * Pure delegation, kept separate so the list-building helper reads the same in both variants.
	 */
	private SearchDocumentsInArchiveTable 
		buildSearchDocumentsInArchiveTable(
			String processDefinitionId, 
			String activityDefinitionId,
			Long documentClassId, 
			Map<Long, Object> indexes,
			String username, 
			Locale locale) {
		return searchDocumentsInArchiveTableBuilder.build(
				processDefinitionId, activityDefinitionId, 
				documentClassId, indexes, username, locale);
	}
	
	/**
	 * Calls the table builder's buildExtendedWindow with the arguments in the order received, so a
	 * parameter swap in any layer would silently mix up sortBy and sortDirection, which are both
	 * strings.
	 */
	private SearchDocumentsInArchiveTable
		buildSearchDocumentsInArchiveExtendedTable(
			String processDefinitionId,
			String activityDefinitionId,
			Long documentClassId, 
			Map<Long, Object> indexes,
			String sortBy,
			String sortDirection, 
			List<String> displayedIndexNames,
			String username, Locale locale) {
		return searchDocumentsInArchiveTableBuilder.buildExtendedWindow(
					processDefinitionId, activityDefinitionId, 
					documentClassId, indexes, sortBy, sortDirection,
					displayedIndexNames, username, locale);
	}
}
