/*
 * Declares operations on views and their per-locale translations. These cover permission checks,
 * lookup of a user's search view, listing views by fetch type or by user, and reading, changing
 * and deleting single views. Translations can be added, updated, read and deleted. getViews
 * filters with ViewFetchType, and getAvailableViews filters with the finer DetailedViewFetchType
 * and returns each view with a right level.
 */
package com.valdador.pwfl.view;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.view.dto.ViewTranslationDto;
import com.valdador.pwfl.view.dto.ViewWithRightLevelDto;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;

import java.util.List;
import java.util.Locale;

public interface ViewService{

	boolean shouldSeeAllViews();
	
	boolean canSaveGroupAcceptation();
	
	/**
	 * Unlike getUserSearchViewByName, this lookup declares ViewDoesNotExistException for the
	 * caller to handle.
	 */
	ViewDto getUserSearchView(String username) throws ViewDoesNotExistException;
	
	ViewDto getUserSearchViewByName(String name);
	
	List<ViewDto> getViews(ViewFetchType type);

	List<ViewDto> getViewsForUser(String user);
	
	List<ViewTranslationDto> getViewTranslationsForLocale(Locale locale);

	void deleteViewTranslationsForLocale(Locale locale);
	
	Long addViewTranslation(Long viewId, ViewTranslationDto viewTranslationDto);
	
	void updateViewTranslation(Long viewTranslationId, String translation);
	
	void deleteViewTranslation(Long viewTranslationId);
	
	String getViewTranslation(Long viewTranslationId, TranslatedFieldType translatedFieldType);
	
	/**
	 * Overload that takes an explicit Locale alongside the two-argument form.
	 */
	String getViewTranslation(Long viewTranslationId, TranslatedFieldType translatedFieldType, Locale locale);

	List<ViewDto> getMyViewsForUser(String user);

	ViewDto getView(Long viewId);

	void deleteView(Long viewId);

	void changeView(Long viewId, ViewDto dto);

	List<ViewDto> getAllEditableViewsForUser(String username);

	List<ViewWithRightLevelDto> getAvailableViews(DetailedViewFetchType type);

	boolean hasRightsToProcessesInView(String username, Long viewId);
	
}
