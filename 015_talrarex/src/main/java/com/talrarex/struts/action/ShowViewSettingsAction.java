/*
 * Struts action that shows a user's view settings form and, when the request carries a change
 * parameter, saves the submitted settings first. A save applies either to the session's own user
 * or, for a global change, to all users, one group's users or one named user, and each outcome is
 * recorded as a success or failure audit in the request attribute "audit". Saving builds a
 * settings map from the form through settingsSupplierMap, skips fields set to IGNORE, adds the
 * default view by its own rules, stores the map, clears the user's menu tab cache and may switch
 * the session locale. After a successful save, or on a plain view, the form is refilled from the
 * stored settings and the default view key is turned into a readable label. Saves end at the
 * showMessageInvalidate forward with a message in the session; plain views go to showUserViewConf
 * with skin and language lists.
 */
package com.talrarex.struts.action;

import static com.valdador.pwfl.administration.user.UserSettingsService.UserSetting.DEFAULT_VIEW;
import static com.valdador.pwfl.administration.user.UserSettingsService.UserSetting.EMAILS;
import static com.valdador.pwfl.administration.user.UserSettingsService.UserSetting.LANGUAGE;
import static com.valdador.pwfl.administration.user.UserSettingsService.UserSetting.NOTIFICATIONS;
import static com.valdador.pwfl.administration.user.UserSettingsService.UserSetting.PAGE_SIZE;
import static com.valdador.pwfl.administration.user.UserSettingsService.UserSetting.TEMPlATE;

import com.google.common.collect.ImmutableMap;
import com.talrarex.database.DBManagement;
import com.talrarex.database.LinkTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.UserViewConfForm;
import com.talrarex.util.menuitem.MenuTabCache;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.web.support.DefaultView;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.UserSettingsService.UserSetting;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.persistence.links.LinkDAO;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.ui.SkinRegistry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataIntegrityViolationException;

public class ShowViewSettingsAction extends Action {
    private static final Logger log = LoggerFactory.getLogger(ShowViewSettingsAction.class);

    /**
     * The services and beans are looked up once, when the action instance is created, and are then
     * shared by every request it handles.
     */
    private UserSettingsService settingsService = ServiceFactory.getUserSettingsService();
    private ModuleAccessor moduleAccessor = SpringContext.getBean(ModuleAccessor.class);
    private SkinRegistry skinRegister = SpringContext.getBean(SkinRegistry.class);
    private DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);
    private UserService userService = SpringContext.getBean(UserService.class);
    private UserFinder userFinder = SpringContext.getBean(UserFinder.class);

    /**
     * Maps each setting that is copied straight from the form to the form's getter. DEFAULT_VIEW
     * is left out on purpose because addDefaultView decides whether and how it is stored.
     */
    private Map<UserSetting, Function<UserViewConfForm, String>> settingsSupplierMap =
            new ImmutableMap.Builder<UserSetting, Function<UserViewConfForm, String>>()
            .put(LANGUAGE, UserViewConfForm::getLanguage)
            .put(PAGE_SIZE, UserViewConfForm::getPageSize)
            .put(TEMPlATE, UserViewConfForm::getTemplate)
            .put(NOTIFICATIONS, UserViewConfForm::getNotifs)
            .put(EMAILS, UserViewConfForm::getEmails)
            .build();

    /**
     * A form value equal to this marker means "leave this setting unchanged";
     * prepareSettingsToUpdate drops such fields and setSessionLocale ignores such a language.
     */
    public static final String IGNORE_VALUE = "IGNORE";

    @Override
    public ActionForward execute(final ActionMapping mapping, ActionForm actionForm, final HttpServletRequest request, HttpServletResponse response)
            throws SQLException {

        // getSession(false) creates no new session, so the action expects an existing session that
        // holds the "username" attribute.
        HttpSession session = request.getSession(false);
        String userName = (String) session.getAttribute("username");
        // Only the presence of the parameter counts; any value, even an empty one, turns the
        // request into a save.
        boolean isUserSettingsChange = request.getParameter("change") != null;
        UserViewConfForm userViewConfForm = (UserViewConfForm) actionForm;

        if (isUserSettingsChange) {
            AuditBuilder auditBuilder = AuditBuilder.getInstance();
            // A LinkedHashMap keeps the audit parameters in the order they are put, and the same
            // map is later extended with "usernames" for global changes.
            Map<String, Object> auditParams =new LinkedHashMap<String, Object>() {{
                put("change", 1);
                put("language", userViewConfForm.getLanguage());
                put("template", userViewConfForm.getTemplate());
                put("pageSize", userViewConfForm.getPageSize());
                put("defaultView", userViewConfForm.getDefaultView());
                put("defaultViewName", userViewConfForm.getDefaultViewName());
                put("notifs", userViewConfForm.getNotifs());
                put("emails", userViewConfForm.getEmails());
            }};
            // Boolean.valueOf on a string is true only for "true" in any letter case; null or any
            // other text gives a personal change.
            Boolean isGlobalChange = Boolean.valueOf(userViewConfForm.getGlobalChange());
            if (isGlobalChange) {
                List<String> users = new ArrayList<>();

                try {
                    users.addAll(updateUserSettingsGlobal(userViewConfForm.getResourceName(), Boolean.valueOf(userViewConfForm.getIsGroup()), userViewConfForm, session));
                } catch (DataIntegrityViolationException e) {
                    session.setAttribute("message", MessageHelper.getMessage("Nie_udalo_sie_zmienic_ustawien"));
                    session.setAttribute("messageType", "error");
                    log.error("Naruszone zostały ograniczenia w bazie danych", e);

                    // The global update threw before returning any names, so the target users are
                    // looked up again just to list them in the failure audit.
                    users.addAll(getUsersToChange(userViewConfForm.getResourceName(), Boolean.valueOf(userViewConfForm.getIsGroup()))
                            .stream().map(User::getUserName).collect(Collectors.toList()));
                    auditBuilder.type(AuditTypes.AUDIT_UPDATE_USER_SETTINGS_GLOBAL);
                    auditParams.put("usernames", String.join(", ", users));
                    auditBuilder.params(auditParams);
                    request.setAttribute("audit", auditBuilder.buildFailure());

                    // Returning here skips fillUserSettingsForm and the success message, leaving
                    // the error message set above in the session.
                    return mapping.findForward("showMessageInvalidate");
                }

                auditBuilder.type(AuditTypes.AUDIT_UPDATE_USER_SETTINGS_GLOBAL);
                auditParams.put("usernames", String.join(", ", users));
            } else {
                try {
                    // A personal change always targets the user logged in to this session,
                    // whatever resource name the form holds.
                    User user = userFinder.findByUserName(userName);
                    updateUserSettings(user, userViewConfForm, session);

                    auditBuilder.type(AuditTypes.AUDIT_UPDATE_USER_SETTINGS);
                } catch (DataIntegrityViolationException e) {
                    session.setAttribute("message", MessageHelper.getMessage("Nie_udalo_sie_zmienic_ustawien"));
                    session.setAttribute("messageType", "error");
                    log.error("Naruszone zostały ograniczenia w bazie danych", e);

                    auditBuilder.type(AuditTypes.AUDIT_UPDATE_USER_SETTINGS);
                    auditBuilder.params(auditParams);
                    request.setAttribute("audit", auditBuilder.buildFailure());

                    return mapping.findForward("showMessageInvalidate");
                }

            }

            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildSuccess());
        }

        // The form is refilled from stored settings rather than from the request, so the page
        // shows what was actually saved, including values that were sent as IGNORE.
        fillUserSettingsForm(userName, userViewConfForm);

        if (isUserSettingsChange) {
            session.setAttribute("message", MessageHelper.getMessage("Ustawienia_zostaly_zmienione"));
            session.setAttribute("messageType", "success");

            return mapping.findForward("showMessageInvalidate");
        } else {
            // Only the plain view needs skins, language and locale lists to build its selection
            // fields.
            request.setAttribute("skins", skinRegister.getAllSkins());
            request.setAttribute("supportedLangs", SystemProperties.getString(DefinedSystemParameter.SUPPORTED_LANGUAGES));

            List<Locale> locales = AbstractI18N.getSupportedLocales();
            request.setAttribute("supportedLocalesList", locales);
            request.setAttribute("supportedLocalesTranslations", getLocalesTranslations(locales));

            return mapping.findForward("showUserViewConf");
        }
    }

    /**
     * Reads the user's stored settings into the form. The default view is held in an
     * AtomicReference because getDefaultViewName may clear it, so the name must be computed before
     * setDefaultView reads the reference back.
     */
    private void fillUserSettingsForm(String userName, UserViewConfForm userViewConfForm) {
        Map<String, String> settings = settingsService.getSettings(userName);

        String language = settings.get(LANGUAGE.getName());
        String pageSize = settings.get(PAGE_SIZE.getName());
        String template = settings.get(TEMPlATE.getName());
        String notifs = settings.get(NOTIFICATIONS.getName());
        String emails = settings.get(EMAILS.getName());

        AtomicReference<String> defaultView = new AtomicReference<>(settings.get(DEFAULT_VIEW.getName()));

        userViewConfForm.setEmails(emails);
        userViewConfForm.setNotifs(notifs);
        userViewConfForm.setLanguage(language);
        userViewConfForm.setPageSize(pageSize);
        userViewConfForm.setTemplate(template);

        userViewConfForm.setDefaultViewName(getDefaultViewName(defaultView));
        userViewConfForm.setDefaultView(defaultView.get());
    }

    /**
     * Updates every target user inside one Hibernate transaction, so a
     * DataIntegrityViolationException for one user reaches the caller, which then reports the
     * whole global change as failed. Returns the user names for the audit.
     */
    private List<String> updateUserSettingsGlobal(String resourceName, Boolean isGroup, UserViewConfForm userViewConfForm, HttpSession session) throws DataIntegrityViolationException {
        List<User> usersToChange = getUsersToChange(resourceName, isGroup);

        TransactionWrapper.get().doInHibernateTransaction(hibernateSession -> {
            usersToChange.forEach(user -> {
                updateUserSettings(user, userViewConfForm, session);
            });
        });

        return usersToChange.stream().map((u) -> u.getUserName()).collect(Collectors.toList());
    }

    /**
     * A blank resource name selects all users; otherwise isGroup chooses between the members of
     * the named group and the single named user.
     */
    private List<User> getUsersToChange(String resourceName, Boolean isGroup) {
        if (StringUtils.isBlank(resourceName)) {
            return userFinder.getAll();
        } else if (isGroup) {
            // The group's users are copied into a new list so the caller gets a plain List.
            return userService.getGroup(resourceName, "users").getUsers().stream().collect(Collectors.toList());
        } else {
            return Arrays.asList(userService.getUser(resourceName));
        }
    }

    /**
     * Order matters: the settings are stored before the menu tab cache is cleared, so the cache is
     * rebuilt from the new values, and the session locale is changed last.
     */
    private void updateUserSettings(User user, UserViewConfForm userViewConfForm, HttpSession session) throws DataIntegrityViolationException {
        Map<String, String> settings = prepareSettingsToUpdate(userViewConfForm);
        addDefaultView(userViewConfForm, settings);

        settingsService.setUserSetting(user, settings);

        MenuTabCache.clear(user.getUserName());

        setSessionLocale(user.getUserName(), userViewConfForm, session);
    }

    /**
     * Collects one entry per mapped setting, keyed by the setting's name. For example, language
     * "en" and page size "IGNORE" give a map holding only the language entry.
     */
    private Map<String, String> prepareSettingsToUpdate(UserViewConfForm userViewConfForm) {
        Map<String, String> settings = new HashMap<>();

        settingsSupplierMap.forEach((setting, supplierFunction) -> {
            String settingValue = supplierFunction.apply(userViewConfForm);

            if (!settingValue.equals(IGNORE_VALUE)) {
                settings.put(setting.getName(), settingValue);
            }
        });

        return settings;
    }

    /**
     * Only the session's own user changes the session locale, so a global change alters the
     * caller's language only when the caller is among the updated users.
     */
    private void setSessionLocale(String userName, UserViewConfForm userViewConfForm, HttpSession session) {
        String lang = userViewConfForm.getLanguage();

        if (session.getAttribute("username").equals(userName) && !lang.equals(IGNORE_VALUE)) {
            AbstractI18N.setSessionLocale(session, lang);
        }
    }

    /**
     * For a global change a blank default view is left out, so users keep their own. For a
     * personal change it is always stored, and a blank value becomes "task"; for example, an empty
     * field saves "task", while "archive" is saved as given.
     */
    private void addDefaultView(UserViewConfForm userViewConfForm, Map<String, String> settings) {
        String defaultView = userViewConfForm.getDefaultView();
        Boolean isDefaultViewBlank = StringUtils.isBlank(defaultView);
        Boolean isGlobalChange = Boolean.valueOf(userViewConfForm.getGlobalChange());

        Boolean shouldAddDefaultView = false;

        if (isGlobalChange) {
            if (!isDefaultViewBlank) {
                shouldAddDefaultView = true;
            }
        } else {
            shouldAddDefaultView = true;
            if (isDefaultViewBlank) {
                defaultView = "task";
            }
        }

        if (shouldAddDefaultView) {
            settings.put(DEFAULT_VIEW.getName(), defaultView);
        }
    }

    /**
     * Turns a stored default view key into a display label. Fixed keys map to message keys;
     * prefixed keys such as "docclass_12" are split on "_" and the second part, 12 here, is used
     * as the id of a document class, link or saved view. Any other non-blank key is looked up as a
     * DefaultView module, and anything unmatched gives an empty label.
     */
    private String getDefaultViewName(AtomicReference<String> defaultViewAtomic) {
        String defaultView = defaultViewAtomic.get();

        if (StringUtils.isNotBlank(defaultView)) {
            switch (defaultView) {
                case "admin":
                    return MessageHelper.getMessage("Administracja");
                case "operationPanel":
                    return MessageHelper.getMessage("Panel_uzytkownika");
                case "task":
                    return MessageHelper.getMessage("Skrzynka_zadan");
                case "createprocess":
                    return MessageHelper.getMessage("Utworz_proces");
                case "archive":
                    return MessageHelper.getMessage("Archiwum_dokumentow");
                case "docclasses":
                    return MessageHelper.getMessage("Klasy_dokumentow");
                case "links":
                    return MessageHelper.getMessage("Zestawy_dokumentow");
                case "calendar":
                    return MessageHelper.getMessage("Moj_kalendarz");
                case "searchprocess":
                    return MessageHelper.getMessage("Znajdz_proces");
                case "stats":
                    return MessageHelper.getMessage("Statystyki");
                case "myviews":
                    return MessageHelper.getMessage("Moje_widoki");
                default:
                    if (defaultView.startsWith("docclass_")) {
                        String[] sId = defaultView.split("_");
                        if (sId.length > 0) {
                            return documentClassService
                                    .get(Long.parseLong(sId[1])).getName();
                        }
                    } else if (defaultView.startsWith("link_")) {
                        String[] sId = defaultView.split("_");
                        if (sId.length > 0) {
                            LinkTable link = LinkDAO.getLink(sId[1]);
                            return link.getLinkName();
                        }
                    } else if (defaultView.startsWith("myview_")) {
                        // For "myview_" keys the saved search view is loaded by its id string, and
                        // its name goes through the custom translations for the current locale.
                        String[] sId = defaultView.split("_");
                        if (sId.length > 0) {
                            UserSearchViewTable userView = new DBManagement().getUserSearchView(sId[1]);
                            if (userView != null) {
                                I18NCustom i18n = new I18NCustom(LocaleContextHolder.getLocale());
                                return i18n.getString(userView.getViewName());
                            } else {
                                // The saved view no longer exists, so the reference is cleared;
                                // fillUserSettingsForm then puts an empty default view into the
                                // form.
                                defaultViewAtomic.set("");
                                return "";
                            }
                        }

                    } else if (!StringUtils.isEmpty(defaultView)) {
                        // Plugin modules can supply their own default views; the stored key is
                        // used as the module's id.
                        Module<DefaultView> module = moduleAccessor.getModule(
                                defaultView, DefaultView.class);

                        if (module != null) {
                            return module.getObject().getLabel();
                        }

                    }
                    break;
            }
        }

        return "";
    }

    /**
     * Maps each locale to its own name for itself, from the "languageName" message in that locale,
     * or, when that message is missing, from the JDK display language in the same locale. If the
     * list holds the same locale twice, the later entry wins.
     */
    public static Map<Locale, String> getLocalesTranslations(final List<Locale> locales) {
        return locales.stream().collect(Collectors.toMap(
                locale -> locale,
                locale -> {
                    try {
                        return MessageHelper.getMessage("languageName", locale);
                    } catch (NoSuchMessageException ex) {
                        return locale.getDisplayLanguage(locale);
                    }
                }, (item1, item2) -> item2));
    }
}
