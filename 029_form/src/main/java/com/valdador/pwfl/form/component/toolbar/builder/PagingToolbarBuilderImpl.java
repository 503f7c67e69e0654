/*
 * Builds a paging toolbar whose labels are localized through FormTranslator and whose page size
 * comes from the caller. The ActivityInfo overload only reads the page size and locale and
 * forwards them to the explicit overload. That overload creates a new PagingToolbar, turns on
 * display info and fills each label by translating one fixed message key for the given locale. It
 * then sets the page size.
 */
package com.valdador.pwfl.form.component.toolbar.builder;

import com.valdador.pwfl.form.component.toolbar.PagingToolbar;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("pagingToolbarBuilder")
public class PagingToolbarBuilderImpl implements PagingToolbarBuilder {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public PagingToolbar build(ActivityInfo activityInfo) {
		// activityInfo must be non-null here. Its page size and locale are passed on unchanged.
		return build(activityInfo.getPageSize(), activityInfo.getLocale());
	}

	@Override
	public PagingToolbar build(Integer pageSize, Locale locale) {
		PagingToolbar toolbar = new PagingToolbar();
		toolbar.setDisplayInfo(true);
		toolbar.setDisplayMsg(buildDisplayMsg(locale));
		toolbar.setEmptyMsg(buildEmptyMsg(locale));
		toolbar.setFirstText(buildFirstText(locale));
		toolbar.setPrevText(buildPrevText(locale));
		toolbar.setBeforePageText(buildBeforePageText(locale));
		toolbar.setAfterPageText(buildAfterPageText(locale));
		toolbar.setNextText(buildNextText(locale));
		toolbar.setLastText(buildLastText(locale));
		toolbar.setRefreshText(buildRefreshText(locale));
		// pageSize is an Integer and is stored as given, so a null value reaches the toolbar as
		// null.
		toolbar.setPageSize(pageSize);
		return toolbar;
	}

	/**
	 * Each helper below translates one fixed message key for the locale. Changing a key changes
	 * which translation that label shows.
	 */
	private String buildDisplayMsg(Locale locale) {
		return formTranslator.translateMessage(locale, "Wyswietlono_z");
	}

	private String buildEmptyMsg(Locale locale) {
		return formTranslator.translateMessage(locale, "Brak_danych");
	}

	private String buildFirstText(Locale locale) {
		return formTranslator.translateMessage(locale, "Pierwsza_strona");
	}

	private String buildPrevText(Locale locale) {
		return formTranslator.translateMessage(locale, "Poprzednia_strona");
	}

	private String buildBeforePageText(Locale locale) {
		return formTranslator.translateMessage(locale, "Strona");
	}

	private String buildAfterPageText(Locale locale) {
		return formTranslator.translateMessage(locale, "z");
	}

	private String buildNextText(Locale locale) {
		return formTranslator.translateMessage(locale, "Nastepna_strona");
	}

	private String buildLastText(Locale locale) {
		return formTranslator.translateMessage(locale, "Ostatnia_strona");
	}

	private String buildRefreshText(Locale locale) {
		return formTranslator.translateMessage(locale, "Odswiez");
	}

}
