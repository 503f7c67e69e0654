/*
 * Serves the logged-in user's REST endpoints under user/settings. It reads and saves appearance
 * settings, reads the locale and skin, lists the selectable default views, and lists, adds, edits
 * and deletes saved document views. Both save endpoints take the same path:
 * prepareSettingsToUpdate turns the form into a name-to-value map through settingsSupplierMap, and
 * updateUserSettings persists it, clears the user's menu cache and may switch the session locale.
 * Each write endpoint fills its audit parameters before the service call. It records success after
 * the call returns, and failure for the exceptions it catches around that call. The handlers at
 * the end turn this controller's exceptions into RestResult bodies with status 400, 404 or 403.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.documentViews.dto.AddDocumentViewsTableDto;
import com.talrarex.database.documentViews.dto.ReadDocumentViewsTableDto;
import com.talrarex.database.documentViews.exception.DocumentViewNotFoundException;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.util.Authorization;
import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemPropertiesBean;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserConfigureFormValidator;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.administration.user.UserViewConfForm;
import com.valdador.pwfl.administration.user.UserViewDataDto;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.util.menuitem.MenuTabCache;
import com.valdador.pwfl.web.controller.api.administration.processes.documentViews.DocumentViewsAuditHelper;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.support.DocumentViewsMapper;
import com.valdador.pwfl.web.support.UserLocaleResolver;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.ui.skin.Skin;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint except the document-view edit and delete acts only on the user taken from
 * UserContext.current(), never on a user named in the request. The exceptions are the global save
 * and the document-view edit and delete, which also check admin rights.
 */
@Slf4j
@RestController
@RequestMapping("user/settings")
@Api(tags = "appearance")
public class UserSettingsController {
    @Autowired
    private UserLocaleResolver userLocaleResolver;

    @Autowired
    private DocumentViewsService documentViewsService;

    @Autowired
    private DocumentViewsMapper documentViewsMapper;


    @Autowired
    private DocumentViewsAuditHelper auditHelper;

    @Autowired
    private UserSettingsService userSettingsService;

    @Autowired
    private UserFinder userFinder;

    @Autowired
    private MessageHelperBean messageHelper;

    @Autowired
    private UserService userService;

    @Autowired
    private AuthorizationHelper authorizationHelper;

    @Autowired
    private UserConfigureFormValidator userConfigureFormValidator;

    /**
     * Turns the stored default-view id into the display name shown by getUserAppearanceSettings.
     */
    @Autowired
    private UserSettingsHelper userSettingsHelper;

    /**
     * Read only by getBlockChangeShowNotificationsSetting.
     */
    @Autowired
    private SystemPropertiesBean systemProperties;

    /**
     * Maps each setting the form can change to the form getter that supplies its value. The map is
     * fixed and immutable. It drives prepareSettingsToUpdate and the name check in
     * getUserSettingValueBySettingName. DEFAULT_VIEW is not in the map: the save endpoints add it
     * separately, and the single-setting lookup rejects it as unknown.
     */
    private final Map<UserSettingsService.UserSetting, Function<UserViewConfForm, String>> settingsSupplierMap =
            new ImmutableMap.Builder<UserSettingsService.UserSetting, Function<UserViewConfForm, String>>()
                    .put(UserSettingsService.UserSetting.LANGUAGE, UserViewConfForm::getLanguage)
                    .put(UserSettingsService.UserSetting.PAGE_SIZE, UserViewConfForm::getPageSize)
                    .put(UserSettingsService.UserSetting.NOTIFICATIONS, UserViewConfForm::getNotifs)
                    .put(UserSettingsService.UserSetting.BLOCK_CHANGE_SHOW_NOTIFICATIONS, UserViewConfForm::getBlockChangeNotifs)
                    .put(UserSettingsService.UserSetting.EMAILS, UserViewConfForm::getEmails)
                    .put(UserSettingsService.UserSetting.VIEW_AVATAR, UserViewConfForm::getViewAvatar)
                    .put(UserSettingsService.UserSetting.TASK_AVATAR, UserViewConfForm::getTaskAvatar)
                    .put(UserSettingsService.UserSetting.TEMPLATE, UserViewConfForm::getTemplate)
                    .put(UserSettingsService.UserSetting.COMPACT_TEMPLATE, UserViewConfForm::getCompactTemplate)
                    .build();

    @GetMapping("locale")
    @ResponseBody
    @ApiOperation(value = "Downloading user's language", notes = "Retrieves a logged-in user's language")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public Map<String, String> getLocale(HttpServletRequest request) {
        // The locale comes from the user locale resolver, not from any stored setting read here. A
        // locale with no country gives an empty countryCode, because Locale.getCountry returns an
        // empty string rather than null.
        Locale locale = userLocaleResolver.resolveLocale(request);
        Map<String, String> map = new HashMap<>();
        map.put("languageCode", locale.getLanguage());
        map.put("countryCode", locale.getCountry());
        return map;
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("appearance/{name}")
    public String getUserSettingValueBySettingName(@PathVariable String name) {
        // Accepts a name only if it matches the toString of a key in settingsSupplierMap. Any
        // other name, DEFAULT_VIEW included, fails with a ServiceException, which the handler in
        // this class turns into a 400 response.
        if (settingsSupplierMap.keySet().stream().noneMatch(setting -> setting.toString().equals(name))) {
            throw new ServiceException(messageHelper.getMessage("Ustawienie_o_podanej_nazwie_nie_istnieje"));
        }
        String username = UserContext.current().getUser().getUserName();
        String setting = userSettingsService.getSetting(username, name);
        // A setting never stored for this user reads as "on". For example, a user who never saved
        // NOTIFICATIONS gets "on", not null.
        return setting == null ? "on" : setting;
    }

    @GetMapping("appearance")
    @ResponseBody
    @ApiOperation(value = "Downloading a map of user settings", notes = "Retrieves a map of logged-in user settings")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public UserSettingsDto getUserAppearanceSettings() {
        UserSettingsDto userSettings = new UserSettingsDto();
        // A single read loads every stored setting of the current user. Keys absent from the map
        // leave the matching DTO field null.
        Map<String, String> settings = userSettingsService.getSettings(UserContext.current().getUser().getUserName());
        // The AtomicReference holds the stored default-view id and is passed to the helper that
        // resolves its display name. The availability check and the blank check below read the id
        // through it afterwards.
        AtomicReference<String> defaultView = new AtomicReference<>(settings.get(UserSettingsService.UserSetting.DEFAULT_VIEW.getName()));
        String defaultViewName = userSettingsHelper.getDefaultViewName(defaultView);
        List<DefaultView> defaultUserViews = userSettingsService.getDefaultUserViews(UserContext.current().getUser().getUserName());
        // The stored default view counts as available only if its id equals the id of one of the
        // default views this user may currently open.
        boolean isViewAvailableForUser = defaultUserViews.stream()
                .anyMatch(userViewDataDto -> userViewDataDto.id().equals(defaultView.get()));
        userSettings.setEmails(settings.get(UserSettingsService.UserSetting.EMAILS.toString()));
        userSettings.setTemplate(settings.get(UserSettingsService.UserSetting.TEMPLATE.toString()));
        userSettings.setCompactTemplate(settings.get(UserSettingsService.UserSetting.COMPACT_TEMPLATE.toString()));
        userSettings.setDefaultView(settings.get(UserSettingsService.UserSetting.DEFAULT_VIEW.toString()));
        userSettings.setNotifs(settings.get(UserSettingsService.UserSetting.NOTIFICATIONS.toString()));
        userSettings.setBlockChangeNotifs(settings.get(UserSettingsService.UserSetting.BLOCK_CHANGE_SHOW_NOTIFICATIONS
                .toString()));
        userSettings.setLaguage(settings.get(UserSettingsService.UserSetting.LANGUAGE.toString()));
        userSettings.setPageSize(settings.get(UserSettingsService.UserSetting.PAGE_SIZE.toString()));
        userSettings.setTaskAvatar(settings.get(UserSettingsService.UserSetting.TASK_AVATAR.toString()));
        userSettings.setViewAvatar(settings.get(UserSettingsService.UserSetting.VIEW_AVATAR.toString()));
        // A non-blank stored view that the user can no longer open is still returned, with its
        // name suffixed by a localized message in parentheses and viewAvailable set to false. For
        // example, a stored id matching none of the ids in defaultUserViews gives "name
        // (message)". A blank or missing id falls through and counts as available.
        if (!isViewAvailableForUser && StringUtils.isNotBlank(defaultView.get())) {
            userSettings.setDefaultViewName(defaultViewName + " (" + messageHelper.getMessage("Niedostepne") + ")");
            userSettings.setViewAvailable(false);
            return userSettings;
        }
        userSettings.setViewAvailable(true);
        userSettings.setDefaultViewName(defaultViewName);
        return userSettings;
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("skin")
    public SkinDto getSkin() {
        // Skin keys use hyphens, while the returned name uses underscores. A key such as a-b-c is
        // returned as a_b_c.
        Skin skin = userSettingsService.getSkinForUser(UserContext.current().getUser().getUserName());
        return new SkinDto(skin.getKey().replace("-", "_"));
    }

    @PostMapping("appearance")
    @ResponseBody
    @ApiOperation(value = "Saves user settings", notes = "Saves logged-in user settings. " +
            "The executed query changes the settings of logged-in user. " +
            "The query is a JSON object with the following fields: \n" +
            "- **language** - language of the system (en, pl...) \n" +
            "- **template** - theme (pwfl-blue, pwfl-dark, pwfl-high-contrast) \n" +
            "- **compactTemplate** - interface appearance (default, compact) \n" +
            "- **pageSize** - number of items per page (10, 20, 30, 50) \n" +
            "- **defaultView** - default view \n" +
            "- **notifs** - show (on, off) \n" +
            "- **emails** - receive email notifications (on, off) \n" +
            "- **viewAvatar** - avatar display in views (avatarOnly, avatarWithFirstAndLastName) \n" +
            "- **taskAvatar** - avatar display in task box (avatarOnly, avatarWithFirstAndLastName)")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public RestResult saveUserAppearanceSettings(@RequestBody UserViewConfForm userViewConfForm,
                                                 HttpServletRequest request,
                                                 HttpSession session) {

        // The audit entry is typed and given its parameters before validation, so the logged
        // values are what the client sent.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_USER_SETTINGS);
        // Marks the form as a change to the caller's own settings. Validation is also run in
        // non-global mode.
        userViewConfForm.setGlobalChange(false);
        Map<String, Object> auditParams = createAuditParameters(userViewConfForm);
        auditBuilder.params(auditParams);
        // Exceptions from validation or the user lookup are thrown before the try block below, so
        // no failure audit entry is built for them.
        userConfigureFormValidator.validateUserViewConfigureForm(userViewConfForm, false);
        User user = userFinder.findByUserName(UserContext.current().getUser().getUserName());
        // Only non-null form values enter the map, so fields the client omits keep their stored
        // values.
        Map<String, String> settings = prepareSettingsToUpdate(userViewConfForm);
        // The default view is written only when it is non-blank, so sending an empty defaultView
        // never clears the stored one.
        if (StringUtils.isNotBlank(userViewConfForm.getDefaultView())) {
            settings.put(UserSettingsService.UserSetting.DEFAULT_VIEW.getName(), userViewConfForm.getDefaultView());
        }

        // A database constraint failure is rewrapped as a ServiceException with a localized
        // message, so both caught cases reach the 400 handler after their failure audit entry is
        // built.
        try {
            updateUserSettings(userViewConfForm, session, user, settings);
        } catch (DataIntegrityViolationException e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Nie_udalo_sie_zmienic_ustawien"), e);
        } catch (ServiceException e) {
            auditBuilder.buildFailure(request);
            throw e;
        }

        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    /**
     * The order matters. The settings are saved first, then the user's cached menu tabs are
     * dropped so they are rebuilt from the new settings, and only then may the session locale
     * change.
     */
    private void updateUserSettings(UserViewConfForm userViewConfForm, HttpSession session, User user, Map<String, String> settings) {
        userSettingsService.setUserSetting(user, settings);
        MenuTabCache.clear(user.getUserName());
        setSessionLocale(user.getUserName(), userViewConfForm, session);
    }


    /**
     * A blank resource name selects every user. Otherwise isGroup picks either the members of the
     * named group, copied into a new list, or a one-element list holding the named user.
     */
    private List<User> getUsersToChange(String resourceName, Boolean isGroup) {
        if (StringUtils.isBlank(resourceName)) {
            return userFinder.getAll();
        }
        return isGroup
                ? new ArrayList<>(userService.getGroup(resourceName, "users").getUsers())
                : Collections.singletonList(userService.getUser(resourceName));
    }

    @PostMapping("appearance/globally")
    @ResponseBody
    @ApiOperation(value = "(Admin) Saves user settings for user/group", notes = "Saves user settings for user/group. " +
            "The executed query changes the settings of logged-in user. " +
            "The query is a JSON object with the following fields: \n" +
            "- **resourceName** - name of the resource \n" +
            "- **isGroup** - is resource a group \n" +
            "- **language** - language of the system (en, pl...) \n" +
            "- **template** - theme (pwfl-blue, pwfl-dark, pwfl-high-contrast) \n" +
            "- **compactTemplate** - interface appearance (default, compact) \n" +
            "- **pageSize** - number of items per page (10, 20, 30, 50) \n" +
            "- **defaultView** - default view \n" +
            "- **notifs** - show (on, off) \n" +
            "- **emails** - receive email notifications (on, off) \n" +
            "- **viewAvatar** - avatar display in views (avatarOnly, avatarWithFirstAndLastName) \n" +
            "- **taskAvatar** - avatar display in task box (avatarOnly, avatarWithFirstAndLastName)")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public RestResult saveUserAppearanceSettingsGlobally(@RequestBody UserViewConfForm userViewConfForm,
                                                         HttpServletRequest request,
                                                         HttpSession session) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_USER_SETTINGS_GLOBAL);

        // The form is flagged as a global change, and validation runs in global mode before the
        // admin-rights check.
        userViewConfForm.setGlobalChange(true);
        Map<String, Object> auditParams = createAuditParameters(userViewConfForm);
        auditBuilder.params(auditParams);

        userConfigureFormValidator.validateUserViewConfigureForm(userViewConfForm, true);
        // The caller must hold full or partial rights on the system admin node. If it does not,
        // the callback builds the failure audit entry before the check ends the request.
        authorizationHelper.assertFullOrPartRights(RightTreeBuilder.builder()
                .system()
                .admin()
                .build(), () -> auditBuilder.buildFailure(request));
        // The settings map is built once and shared, read-only, by every user update below. Its
        // rules for nulls and a blank default view are the same as for a single-user save.
        Map<String, String> settings = prepareSettingsToUpdate(userViewConfForm);
        if (StringUtils.isNotBlank(userViewConfForm.getDefaultView())) {
            settings.put(UserSettingsService.UserSetting.DEFAULT_VIEW.getName(), userViewConfForm.getDefaultView());
        }
        List<User> usersToChange = getUsersToChange(userViewConfForm.getResourceName(),
                userViewConfForm.getIsGroup());

        // The target user names are added to the same mutable audit map, for example "u1, u2". The
        // map is then set on the builder again.
        auditParams.put("usernames", usersToChange.stream().map(User::getUserName).collect(Collectors.joining(", ")));
        auditBuilder.params(auditParams);

        try {
            // Users are split into chunks of 500. For example, 1200 users give chunks of 500, 500
            // and 200. Chunks run in parallel, and the users within each chunk run in order.
            List<List<User>> userChunks = Lists.partition(usersToChange, 500);

            // One counter is shared across all chunk threads. A progress line is logged each time
            // the total reaches a multiple of 500, whichever chunk the update came from.
            AtomicInteger count = new AtomicInteger();
            IntStream.range(0, userChunks.size()).parallel().forEach(chunkIndex -> {
                List<User> chunk = userChunks.get(chunkIndex);
                for (User user : chunk) {
                    // Every target is updated with the admin's session. That session's locale
                    // changes only if the admin is among the targets.
                    updateUserSettings(userViewConfForm, session, user, settings);
                    if (count.incrementAndGet() % 500 == 0) {
                        log.info("Updated {} users so far", count);
                    }
                }
            });
        } catch (DataIntegrityViolationException e) {
            auditBuilder.buildFailure(request);
            throw new ServiceException(messageHelper.getMessage("Nie_udalo_sie_zmienic_ustawien"), e);
        } catch (ServiceException e) {
            auditBuilder.buildFailure(request);
            throw e;
        }

        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    /**
     * An anonymous LinkedHashMap subclass keeps the audit keys in insertion order. Each null form
     * value is logged as an empty string. The default view is logged by its name, not its id. The
     * result is mutable, so callers may add more keys.
     */
    private Map<String, Object> createAuditParameters(UserViewConfForm userViewConfForm) {
        return new LinkedHashMap<>() {{
            put("language", StringUtils.defaultString(userViewConfForm.getLanguage()));
            put("pageSize", StringUtils.defaultString(userViewConfForm.getPageSize()));
            put("defaultView", StringUtils.defaultString(userViewConfForm.getDefaultViewName()));
            put("notifs", StringUtils.defaultString(userViewConfForm.getNotifs()));
            put("blockChangeNotifs", StringUtils.defaultString(userViewConfForm.getBlockChangeNotifs()));
            put("emails", StringUtils.defaultString(userViewConfForm.getEmails()));
            put("taskAvatar", StringUtils.defaultString(userViewConfForm.getTaskAvatar()));
            put("viewAvatar", StringUtils.defaultString(userViewConfForm.getViewAvatar()));
            put("template", StringUtils.defaultString(userViewConfForm.getTemplate()));
            put("compactTemplate", StringUtils.defaultString(userViewConfForm.getCompactTemplate()));
        }};
    }

    @GetMapping("default-views")
    @ResponseBody
    @ApiOperation(value = "Downloading available default views", notes = "Retrieves a list of views available to " +
            "logged-in user")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public List<UserViewDataDto> getUserDefaultViews() {
        // Each default view available to the current user is copied into a UserViewDataDto with
        // its id, name, level and url, in the order the service returns them.
        return userSettingsService.getDefaultUserViews(UserContext.current().getUser().getUserName())
                .stream()
                .map(defaultView -> new UserViewDataDto(defaultView.id(),
                        defaultView.name(),
                        defaultView.level(),
                        defaultView.url()))
                .toList();
    }

    @GetMapping("document/views")
    @ResponseBody
    @ApiOperation(value = "Downloading a list of user document views", notes = "Retrieves a list of user document views")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public CountedResult<ReadDocumentViewsTableDto> getDocumentViewsByLoggedUsername(
            @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0")
            @RequestParam(required = false, defaultValue = "0") Integer start,
            @ApiParam(value = "Number of returned results", defaultValue = "20")
            @RequestParam(required = false, defaultValue = "20") Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "documentViewName")
            @RequestParam(required = false, defaultValue = "documentViewName") String sortBy,
            @ApiParam(value = "Sort direction", defaultValue = "ASC")
            @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection) {

        // All of the user's document views are loaded, mapped and sorted by the sortBy property in
        // the requested direction before paging. The order therefore covers the whole list, not
        // just one page.
        List<ReadDocumentViewsTableDto> documentViews = documentViewsService
                .getDocumentViewsByUsername(UserContext.current().getUser().getUserName()).stream()
                .map(documentViewsMapper::toDto)
                .sorted(DtoComparator.of(ReadDocumentViewsTableDto.class, sortBy, sortDirection))
                .collect(Collectors.toList());

        // The page is cut in memory from the sorted list, using start as the offset and limit as
        // the page size.
        return Paginator.forAll(documentViews).viewPageByOffset(start, limit);
    }

    @DeleteMapping("document/views/{id}")
    @ResponseBody
    @ApiOperation(value = "Deleting user document view", notes = "Deletes document view with given id")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public RestResult deleteDocumentView(HttpServletRequest request,
                                         @ApiParam(value = "Document view id", required = true) @PathVariable Long id) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_DOCUMENT_VIEW);
        DocumentViewsTable view = documentViewsService.get(id);

        // An unknown id raises DocumentViewNotFoundException, which the handler in this class
        // turns into a 404 response.
        if (view == null) {
            throw new DocumentViewNotFoundException(messageHelper.getMessage("Widok_o_podanym_id_nie_istnieje"));
        }

        // The audit parameters are set before the ownership check. A rejected caller raises
        // NoRightsException without any failure audit entry being built here.
        auditBuilder.params(auditHelper.createDeleteDocumentViewAuditParams(id, view.getProc_def_id()));

        String username = UserContext.current().getUser().getUserName();
        // Only the view's owner or an admin may delete it. Anyone else gets a 403 response.
        if (!view.getUser_id().equals(username) && !Authorization.checkIsUserAdmin(username)) {
            throw new NoRightsException();
        }

        // A failure audit entry is built only for errors from the delete call itself, and the
        // original exception is then rethrown.
        try {
            documentViewsService.deleteDocumentViewById(id);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }

        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    @PostMapping("document/views")
    @ResponseStatus(value = HttpStatus.CREATED)
    @ResponseBody
    @ApiOperation(value = "Saves user document view", notes = "Saves document view for logged-in user. " +
            "The executed query saves document view for logged-in user. The query is a JSON object with the following " +
            "fields: \n" +
            "- **documentViewName** - view name (required) \n" +
            "- **documentViewDesc** - view description \n" +
            "- **procDefId** - process definition id of the process \n" +
            "- **taskDefId** - task definition id (requires process definition id) \n" +
            "- **docClassId** - document class id \n" +
            "- **descending** - show documents in descending order \n" +
            "- **amount** - amount of documents (required) \n" +
            "- **regex** - regex \n" +
            "- **showOn** - display on form, history, all (SHOW_FORM, SHOW_HISTORY, SHOW_ALL)")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public RestResult addDocumentView(HttpServletRequest request,
                                      @RequestBody AddDocumentViewsTableDto addDocumentViewsTableDto) {

        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_DOCUMENT_VIEW);
        // The owner is always set to the current user, overriding any userId in the request body,
        // so a user can only add views for themselves.
        addDocumentViewsTableDto.setUserId(UserContext.current().getUser().getUserName());
        Map<String, Object> addDocumentViewAuditParams = auditHelper
                .createAddDocumentViewAuditParams(addDocumentViewsTableDto);
        auditBuilder.params(addDocumentViewAuditParams);

        try {
            DocumentViewsTable viewsTable = documentViewsMapper.toEntity(addDocumentViewsTableDto);
            long documentViewId = documentViewsService.addDocumentView(viewsTable);
            // The new id is known only after the insert, so it is added to the audit parameters
            // and the map is set on the builder again before success is recorded.
            addDocumentViewAuditParams.put("documentViewId", StringUtils.defaultString(String.valueOf(documentViewId)));
            auditBuilder.params(addDocumentViewAuditParams);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }

        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    @PatchMapping("document/views/{id}")
    @ResponseBody
    @ApiOperation(value = "Updates user document view", notes = "Updates document view with specified id for logged-in user. " +
            "The executed query saves document view for logged-in user. " +
            "The query is a JSON object with the following fields: \n" +
            "- **documentViewName** - view name (required) \n" +
            "- **documentViewDesc** - view description \n" +
            "- **procDefId** - process definition id of the process \n" +
            "- **taskDefId** - task definition id (requires process definition id) \n" +
            "- **docClassId** - document class id \n" +
            "- **descending** - show documents in descending order \n" +
            "- **amount** - amount of documents (required) \n" +
            "- **regex** - regex \n" +
            "- **showOn** - display on form, history, all (SHOW_FORM, SHOW_HISTORY, SHOW_ALL)")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK")
    })
    public RestResult changeDocumentView(HttpServletRequest request,
                                         @RequestBody AddDocumentViewsTableDto addDocumentViewsTableDto,
                                         @ApiParam(value = "View id", required = true) @PathVariable Long id) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_EDIT_DOCUMENT_VIEW);

        DocumentViewsTable documentView = documentViewsService.get(id);

        // Edit follows the same checks as delete: a missing view gives 404, and a caller who is
        // neither the owner nor an admin gives 403.
        if (Objects.isNull(documentView)) {
            throw new DocumentViewNotFoundException(messageHelper.getMessage("Widok_o_podanym_id_nie_istnieje"));
        }

        String username = UserContext.current().getUser().getUserName();
        if (!documentView.getUser_id().equals(username) && !Authorization.checkIsUserAdmin(username)) {
            throw new NoRightsException();
        }

        // The saved view keeps its current owner, so a view edited by an admin stays with its
        // original user.
        addDocumentViewsTableDto.setUserId(documentView.getUser_id());

        // The audit parameters receive both the incoming DTO and the stored view.
        auditBuilder.params(auditHelper.createEditDocumentViewAuditParams(addDocumentViewsTableDto, documentView));

        try {
            DocumentViewsTable documentViewsTable = documentViewsMapper.toEntity(addDocumentViewsTableDto);
            // The path id is set on the mapped entity, so the update targets the view that passed
            // the ownership check.
            documentViewsTable.setId(id);
            documentViewsService.changeDocumentView(documentViewsTable);
        } catch (Exception e) {
            auditBuilder.buildFailure(request);
            throw e;
        }

        auditBuilder.buildSuccess(request);
        return new RestResult(true);
    }

    /**
     * No HTTP method is given in the mapping, so Spring maps this handler to every method on the
     * path. It returns the system-wide flag, not a per-user setting.
     */
    @ResponseBody
    @RequestMapping("parameter/blockChangeShowNotificationsSetting")
    public Boolean getBlockChangeShowNotificationsSetting() {
        return systemProperties.getBoolean(DefinedSystemParameter.BLOCK_CHANGE_SHOW_NOTIFICATIONS_SETTING);
    }

    /**
     * These handlers apply only to exceptions thrown from this controller's endpoints.
     * IllegalArgumentException and ServiceException, including the rewrapped constraint failures,
     * become a 400 response whose body carries the exception message.
     */
    @ExceptionHandler({IllegalArgumentException.class, ServiceException.class})
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleIllegalArgumentException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(DocumentViewNotFoundException.class)
    @ResponseStatus(value = HttpStatus.NOT_FOUND)
    @ResponseBody
    public RestResult handleNotFoundException(DocumentViewNotFoundException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * The response always carries a fixed localized message rather than the exception's own
     * message.
     */
    @ExceptionHandler(NoRightsException.class)
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    @ResponseBody
    public RestResult handleNoRightsException(NoRightsException e) {
        log.info(e.getMessage());
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_widoku_dokumentu"));
    }

    /**
     * A new map is built on each call, keyed by each setting's getName(), and entries with a null
     * value are skipped. For example, a form with only language and pageSize set gives a two-entry
     * map. An empty string is not null, so it is kept and saved.
     */
    private Map<String, String> prepareSettingsToUpdate(UserViewConfForm userViewConfForm) {
        Map<String, String> settings = new HashMap<>();
        settingsSupplierMap.forEach((setting, supplierFunction) -> {
            String settingValue = supplierFunction.apply(userViewConfForm);
            if (settingValue != null) {
                settings.put(setting.getName(), settingValue);
            }
        });
        return settings;
    }

    private void setSessionLocale(String userName, UserViewConfForm userViewConfForm, HttpSession session) {
        String language = userViewConfForm.getLanguage();
        // The locale changes only when a non-blank language was sent and the session's "username"
        // attribute equals the user being updated. An admin saving settings for other users
        // therefore keeps their own session language.
        if (StringUtils.isNotBlank(language) && session.getAttribute("username").equals(userName)) {
            AbstractI18N.setSessionLocale(session, language);
        }
    }

    /**
     * Flat response body for getUserAppearanceSettings. Every String field holds the stored value
     * or null. defaultViewName and isViewAvailable are derived from the stored default view.
     */
    @Getter
    @Setter
    public static class UserSettingsDto {
        private String emails;
        private String template;
        private String compactTemplate;
        private String defaultView;
        private String notifs;
        private String blockChangeNotifs;
        private String laguage;
        private String pageSize;
        private String defaultViewName;
        private boolean isViewAvailable;
        private String taskAvatar;
        private String viewAvatar;

    }

    @AllArgsConstructor
    @Getter
    @Setter
    public static class SkinDto {
        private String skinName;
    }


}
