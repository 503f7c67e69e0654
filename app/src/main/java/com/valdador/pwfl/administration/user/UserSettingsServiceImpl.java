/*
 * Reads and writes a user's settings as UserData rows, looked up by user name and setting name
 * through UserDataDao; every read goes to the DAO and no cache is kept. Writes by user name first
 * load the User through UserDao and throw UserNotFoundException before anything is stored. Each
 * write then changes the row in place when it exists, or saves a new one. The typed getters turn
 * the stored strings into a Locale, a page size or a Skin, and fall back when a value is missing
 * or unusable. getDefaultUserViews builds the menu in display order, with a nesting level on each
 * entry and permission checks deciding which pages and child lists appear.
 */
package com.valdador.pwfl.administration.user;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.util.Authorization;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.plugin.framework.web.DefaultViewModule;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.web.ui.skin.Skin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps each user's settings as user data under the setting's name. A user without a language
 * setting has no locale of its own, one without a page size gets 20 rows a page. The skins are the
 * Skin beans, the first of them the default. The default views a user may choose are the entries of
 * the user's views menu (GetUserViewsAction): the plugins' default views, the program's pages the
 * user has the right to, the document classes and sets the user may open (below their pages) and
 * the user's search views (below "myviews"), each with the address it opens.
 */
@Service("userSettingsService")
public class UserSettingsServiceImpl implements UserSettingsService {

	/**
	 * Used whenever the stored page size is missing or is not a string of digits only.
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	@Autowired
	private UserDataDao userDataDao;

	@Autowired
	private UserDao userDao;

	/**
	 * With required = false and no Skin beans, the initial empty list stays, so getDefaultSkin and
	 * the skin getters return null instead of startup failing.
	 */
	@Autowired(required = false)
	private List<Skin> skins = new ArrayList<>();

	/**
	 * A lazy proxy: the real bean is looked up on first use, which here happens only inside
	 * getDefaultUserViews.
	 */
	@Lazy
	@Autowired
	private ModuleAccessor moduleAccessor;

	@Lazy
	@Autowired
	private ViewService viewService;

	@Override
	@Transactional(readOnly = true)
	public String getSetting(String userName, UserSetting setting) {
		return getSetting(userName, setting.getName());
	}

	@Override
	@Transactional(readOnly = true)
	public String getSetting(String userName, String settingName) {
		UserData data = userDataDao.get(userName, settingName);
		// No row for the setting gives null, so callers cannot tell a missing setting from one
		// stored with a null value.
		return data != null ? data.getValue() : null;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<String, String> getSettings(String userName) {
		Map<String, String> settings = new LinkedHashMap<>();
		// A LinkedHashMap keeps the order in which the DAO returns the rows; if two rows share a
		// key, the later one wins.
		userDataDao.get(userName).forEach(data -> settings.put(data.getKey(), data.getValue()));
		return settings;
	}

	@Override
	@Transactional
	public void setUserSetting(String userName, UserSetting setting, String settingValue) throws UserNotFoundException {
		setUserSetting(userName, setting.getName(), settingValue);
	}

	@Override
	@Transactional
	public void setUserSetting(String userName, String settingName, String settingValue) throws UserNotFoundException {
		// requireUser runs first, so an unknown user name throws and no setting is written.
		setUserSetting(requireUser(userName), settingName, settingValue);
	}

	@Override
	@Transactional
	public void setUserSetting(String userName, Map<String, String> settings) throws UserNotFoundException {
		setUserSetting(requireUser(userName), settings);
	}

	@Override
	@Transactional
	public void setUserSetting(User user, Map<String, String> settings) {
		// Each entry is written one by one through the method below; this is a call on the same
		// object, so it stays inside the caller's transaction.
		settings.forEach((name, value) -> setUserSetting(user, name, value));
	}

	@Override
	@Transactional
	public void setUserSetting(User user, String settingsName, String settingValue) {
		UserData data = userDataDao.get(user.getUserName(), settingsName);
		// No row yet: a new UserData is saved. Otherwise only the loaded row's value is changed
		// and no save is called for it.
		if (data == null) {
			userDataDao.save(new UserData(user.getUserName(), settingsName, settingValue));
		} else {
			data.setValue(settingValue);
		}
	}

	@Override
	@Transactional
	public void deleteUserSetting(String userName, UserSetting setting) {
		deleteUserSetting(userName, setting.getName());
	}

	@Override
	@Transactional
	public void deleteUserSetting(String userName, String settingsName) {
		UserData data = userDataDao.get(userName, settingsName);
		// Deleting a setting the user never had is a no-op.
		if (data != null) {
			userDataDao.delete(data);
		}
	}

	@Override
	@Transactional
	public void deleteUserSettings(String userName) {
		userDataDao.delete(userName);
	}

	@Override
	@Transactional(readOnly = true)
	public Locale getUserLocale(String userName) {
		String language = getSetting(userName, UserSetting.LANGUAGE);
		// The whole stored string becomes the language code; it is not split into language and
		// country. Blank or missing gives null.
		return StringUtils.isNotBlank(language) ? new Locale(language) : null;
	}

	@Override
	@Transactional(readOnly = true)
	public int getUserPageSize(String userName) {
		String pageSize = getSetting(userName, UserSetting.PAGE_SIZE);
		// isNumeric accepts digits only: "50" gives 50, while null, "", "-5" and " 50" all give
		// 20.
		return StringUtils.isNumeric(pageSize) ? Integer.parseInt(pageSize) : DEFAULT_PAGE_SIZE;
	}

	@Override
	@Transactional(readOnly = true)
	public Skin getSkinForUser(String userName) {
		String key = getSetting(userName, UserSetting.TEMPLATE);
		// A missing setting (null key) or a key no skin has matches nothing, so the default skin
		// is used; with no skins at all the result is null.
		return skins.stream().filter(skin -> skin.getKey().equals(key)).findFirst().orElseGet(this::getDefaultSkin);
	}

	@Override
	public Skin getDefaultSkin() {
		return skins.isEmpty() ? null : skins.get(0);
	}

	@Override
	@Transactional(readOnly = true)
	public List<DefaultView> getDefaultUserViews(String userName) {
		List<DefaultView> views = new ArrayList<>();
		// A DefaultViewModule adds the whole list its provider builds for this user; any other
		// module adds its single view.
		moduleAccessor.getModules(DefaultView.class).forEach(module -> {
			if (module instanceof DefaultViewModule) {
				views.addAll(((DefaultViewModule) module).getDefaultViewProvider().getDefaultViewsForUser(userName));
			} else {
				views.add(module.getObject());
			}
		});
		// Call order is menu order; level 0 is top-level, 1 sits under the preceding level-0 entry
		// and 2 under the preceding level-1 one.
		addIfAllowed(views, userName, "System.Admin", "admin", "Administracja", 0, "Admin.do");
		addIfAllowed(views, userName, "System.Workflow.Tasks", "task", "Skrzynka_zadan", 0, "ShowWorkListAction.do");
		addIfAllowed(views, userName, "System.Workflow.Processes.create", "createprocess", "Utworz_proces", 0, "ViewProcessesToStart.do");
		addIfAllowed(views, userName, "System.Archive", "archive", "Archiwum_dokumentow", 0, "ShowArchiveViews.do");
		// Document classes are listed, at level 2, only when the user got the docclasses page
		// itself; the same rule holds for the document sets below.
		if (addIfAllowed(views, userName, "System.Archive.DocClasses", "docclasses", "Klasy_dokumentow", 1, "ShowArchiveViews.do?tab=docclasses")) {
			ServiceFactory.getDocumentClassService().getDocumentClassesForUser(userName, false).forEach(docClass -> views.add(new DefaultView(
					"docclass_" + docClass.getId(), docClass.getName(), 2, "ShowIndexesForArchiveSearch.do?docclassId=" + docClass.getId())));
		}
		if (addIfAllowed(views, userName, "System.Archive.Links", "links", "Zestawy_dokumentow", 1, "ShowArchiveViews.do?tab=links")) {
			ServiceFactory.getLinkService().getLinks(userName).forEach(link -> views.add(new DefaultView(
					"link_" + link.getId(), link.getName(), 2, "ShowIndexesForLinkSearch.do?linkId=" + link.getId())));
		}
		addIfAllowed(views, userName, "System.Workflow.Calendar", "calendar", "Moj_kalendarz", 0, "Calendar.do");
		addIfAllowed(views, userName, "System.Workflow.Processes.view", "searchprocess", "Znajdz_proces", 0, "SearchForm.do");
		addIfAllowed(views, userName, "System.Workflow.Processes.stats", "stats", "Statystyki", 0, "StatsForm.do");
		DBManagement dbm = new DBManagement();
		// the user's own views and the public ones, each once
		Set<UserSearchViewTable> userViews = new LinkedHashSet<>(dbm.GetAllUserSearchViewsForUser(userName));
		userViews.addAll(dbm.GetAllUserSearchViewsForUserWithType(userName, "public"));
		// The "myviews" header is added only when at least one view exists; the views go directly
		// under it at level 2.
		if (!userViews.isEmpty()) {
			views.add(new DefaultView("myviews", MessageHelper.getMessage("Moje_widoki"), 0, "NewViews.do"));
			// Each entry shows the view's translated name, not a message key.
			userViews.forEach(view -> views.add(new DefaultView("myview_" + view.getId(),
					viewService.getViewTranslation(view.getId(), TranslatedFieldType.NAME), 2, "NewAdvanceProcessSearchView.do?viewId=" + view.getId())));
		}
		return views;
	}

	/** Adds the program's page when the user has the right to it (granted, or granted below it); true when added. */
	private static boolean addIfAllowed(List<DefaultView> views, String userName, String right, String id, String messageKey, int level,
			String url) {
		// Any result other than 1 or 0 adds nothing and returns false, so the caller also skips
		// that page's child entries.
		int granted = Authorization.CheckRight(right, userName, false);
		if (granted != 1 && granted != 0) {
			return false;
		}
		views.add(new DefaultView(id, MessageHelper.getMessage(messageKey), level, url));
		return true;
	}

	@Override
	@Transactional(readOnly = true)
	public String getSkinPathForUser(String userName) {
		Skin skin = getSkinForUser(userName);
		// Null when no skins exist, since getSkinForUser then returns null.
		return skin != null ? skin.getPath() : null;
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isDarkSkin(String userName) {
		Skin skin = getSkinForUser(userName);
		// A case-sensitive substring test on the key: a key such as "blue-dark" counts as dark,
		// "Dark" does not.
		return skin != null && skin.getKey().contains("dark");
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isHighContrastSkin(String userName) {
		Skin skin = getSkinForUser(userName);
		return skin != null && skin.getKey().contains("contrast");
	}

	/**
	 * Settings are read from the database on each call, so there is no cache to drop.
	 */
	@Override
	public void invalidateSettingsCache() {
	}

	private User requireUser(String userName) {
		// Looks the user up by the userName field; null means no such account.
		User user = userDao.getByField("userName", userName);
		if (user == null) {
			throw new UserNotFoundException(userName);
		}
		return user;
	}
}
