package com.valdador.pwfl.administration.user;

import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.web.ui.skin.Skin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps each user's settings as user data under the setting's name. A user without a language
 * setting has no locale of its own, one without a page size gets 20 rows a page. The skins are the
 * Skin beans, the first of them the default; the default views are the DefaultView beans.
 */
@Service("userSettingsService")
public class UserSettingsServiceImpl implements UserSettingsService {

	private static final int DEFAULT_PAGE_SIZE = 20;

	@Autowired
	private UserDataDao userDataDao;

	@Autowired
	private UserDao userDao;

	@Autowired(required = false)
	private List<Skin> skins = new ArrayList<>();

	@Autowired(required = false)
	private List<DefaultView> defaultViews = new ArrayList<>();

	@Override
	@Transactional(readOnly = true)
	public String getSetting(String userName, UserSetting setting) {
		return getSetting(userName, setting.getName());
	}

	@Override
	@Transactional(readOnly = true)
	public String getSetting(String userName, String settingName) {
		UserData data = userDataDao.get(userName, settingName);
		return data != null ? data.getValue() : null;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<String, String> getSettings(String userName) {
		Map<String, String> settings = new LinkedHashMap<>();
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
		settings.forEach((name, value) -> setUserSetting(user, name, value));
	}

	@Override
	@Transactional
	public void setUserSetting(User user, String settingsName, String settingValue) {
		UserData data = userDataDao.get(user.getUserName(), settingsName);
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
		return StringUtils.isNotBlank(language) ? new Locale(language) : null;
	}

	@Override
	@Transactional(readOnly = true)
	public int getUserPageSize(String userName) {
		String pageSize = getSetting(userName, UserSetting.PAGE_SIZE);
		return StringUtils.isNumeric(pageSize) ? Integer.parseInt(pageSize) : DEFAULT_PAGE_SIZE;
	}

	@Override
	@Transactional(readOnly = true)
	public Skin getSkinForUser(String userName) {
		String key = getSetting(userName, UserSetting.TEMPLATE);
		return skins.stream().filter(skin -> skin.getKey().equals(key)).findFirst().orElseGet(this::getDefaultSkin);
	}

	@Override
	public Skin getDefaultSkin() {
		return skins.isEmpty() ? null : skins.get(0);
	}

	@Override
	public List<DefaultView> getDefaultUserViews(String userName) {
		return new ArrayList<>(defaultViews);
	}

	@Override
	@Transactional(readOnly = true)
	public String getSkinPathForUser(String userName) {
		Skin skin = getSkinForUser(userName);
		return skin != null ? skin.getPath() : null;
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isDarkSkin(String userName) {
		Skin skin = getSkinForUser(userName);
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
		User user = userDao.getByField("userName", userName);
		if (user == null) {
			throw new UserNotFoundException(userName);
		}
		return user;
	}
}
