package com.valdador.pwfl.administration.user;

import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.web.ui.skin.Skin;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

import org.springframework.util.Assert;

/**
 * Per-user settings keyed by the unique user name. The String-named overloads sit alongside the
 * typed UserSetting overloads.
 */
public interface UserSettingsService {

	public String getSetting(String userName, UserSetting setting);

	/**
	 * Returns the value of the requested user setting name.
	 * 
	 * @param userName    unique user's key
	 * @param settingName setting's name
	 */
	public String getSetting(String userName, String settingName);

	/**
	 * Returns all user settings.
	 * 
	 * @param userName unique user's key
	 */
	public Map<String, String> getSettings(String userName);

	/**
	 * Sets the value for the particular user setting, creates new one if needed.
	 * 
	 * @param userName    unique user's key
	 * @param setting	  setting
	 * @param settingValue value for the setting
	 * @throws UserNotFoundException thrown if user not found
	 */
	public void setUserSetting(String userName, UserSetting setting, String settingValue) throws UserNotFoundException;

	/**
	 * Sets the value for the particular user setting, creates new one if needed.
	 * 
	 * @param userName    unique user's key
	 * @param settingName setting's name
	 * @param settingValue value for the setting
	 * @throws UserNotFoundException thrown if user not found
	 */
	public void setUserSetting(String userName, String settingName, String settingValue) throws UserNotFoundException;

	/**
	 * Sets value of the user settings.
	 *
	 * @param userName  unique user's key
	 * @param settings  settings list
	 */
	public void setUserSetting(String userName, Map<String, String> settings) throws UserNotFoundException;

	/**
	 * Sets value of the user settings.
	 *
	 * @param user      user object
	 * @param settings  map with setting names with values
	 */
	public void setUserSetting(User user, Map<String, String> settings);

	/**
	 * Sets value of the user settings.
	 *
	 * @param user         user object
	 * @param settingsName setting's name
	 * @param settingValue value for the setting
	 */
	public void setUserSetting(User user, String settingsName, String settingValue);

	/**
	 * Deletes user setting recognized by the name.
	 * 
	 * @param userName unique user's key
	 * @param setting	 setting
	 */
	public void deleteUserSetting(String userName, UserSetting setting);

	/**
	 * Deletes user setting recognized by the name.
	 *
	 * @param userName   unique user's key.
	 * @param settingsName setting's name
	 */
	public void deleteUserSetting(String userName, String settingsName);

	/**
	 * Deletes all user settings.
	 * 
	 * @param userName unique user's key
	 */
	public void deleteUserSettings(String userName);

	/**
	 * Returns locale for user or default one if not found.
	 *
	 * @param userName user name
	 * @return locale for user or default one if not found
	 */
	public Locale getUserLocale(String userName);

	public int getUserPageSize(String userName);

	public Skin getSkinForUser(String userName);

	public Skin getDefaultSkin();

	public List<DefaultView> getDefaultUserViews(String userName);

	public String getSkinPathForUser(String userName);

	public boolean isDarkSkin(String userName);

	public boolean isHighContrastSkin(String userName);

	public void invalidateSettingsCache();

	/**
	 * Each constant carries a stored name, which is what getName and toString return. It is not
	 * the constant's own name.
	 */
	public enum UserSetting {

		LANGUAGE("laguage"),
		PAGE_SIZE("pageSize"),
		TEMPLATE("template"),
		COMPACT_TEMPLATE("compactTemplate"),
		DEFAULT_VIEW("defaultView"),
		NOTIFICATIONS("notifs"),
		BLOCK_CHANGE_SHOW_NOTIFICATIONS("blockChangeNotifs"),
		EMAILS("emails"),
		TASK_AVATAR("taskAvatar"),
		VIEW_AVATAR("viewAvatar");

		@Getter
		private final String name;

		UserSetting(String name) {
			// A null, empty or blank name fails enum initialisation, so every constant always has
			// a usable key.
			Assert.hasText(name,
					"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Accepts either the exact constant name, such as PAGE_SIZE, or the stored name in any
		 * case, such as pagesize for PAGE_SIZE. Names matching neither rethrow valueOf's
		 * IllegalArgumentException. A null name makes valueOf throw NullPointerException, which is
		 * not caught.
		 */
		public static UserSetting fromString(String settingName) {
			try {
				return UserSetting.valueOf(settingName);
			} catch (IllegalArgumentException e) {
				return Arrays.stream(UserSetting.values())
						.filter(s -> s.getName().equalsIgnoreCase(settingName))
						.findFirst()
						.orElseThrow(() -> e);
			}
		}

	}
}
