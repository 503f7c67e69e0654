/*
 * Serves the users' search views, their rights, and their per-language names and descriptions.
 * Views are read and written through one DBManagement instance. Translations live in the
 * ViewTranslation table, reached through the Hibernate session of the class-wide transaction.
 * Every view is returned as a DTO built by toDto, which looks up the translated name and
 * description for the request's locale and the owner's full name, so each converted view costs
 * several lookups. Methods acting for the current request read the user from UserContext; the
 * others take the user name as an argument.
 */
package com.valdador.pwfl.view;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.view.dto.ViewRightLevel;
import com.valdador.pwfl.view.dto.ViewTranslationDto;
import com.valdador.pwfl.view.dto.ViewWithRightLevelDto;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.workflow.summary.SummaryService;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The users' search views over their storage (DBManagement's views and shares), for the user of
 * the current request: the views a user may open are the user's own, those shared with the user or
 * a group of the user, and the public ones that name nobody.
 */
@Service("viewService")
@Transactional
public class ViewServiceImpl implements ViewService {

    /**
     * Access level that marks a view public; also passed to DBManagement as the type filter when
     * getViews asks for PUBLIC.
     */
    private static final String PUBLIC = "public";

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private SummaryService summaryService;

    /**
     * A single DBManagement instance held by the service and shared by all its calls.
     */
    private final DBManagement dbm = new DBManagement();

    private static String currentUser() {
        return UserContext.current().getUser().getUserName();
    }

    /**
     * Only a checkRight result of 0 counts as the right here, whereas hasRightsToProcessesInView
     * accepts any result but -1. A SQLException is rethrown as an unchecked IllegalStateException.
     */
    private static boolean hasFullRight(String right, String userName) {
        try {
            return Authorization.checkRight(right, userName, false, false) == 0;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user has the whole system's right, and so sees every view. */
    @Override
    public boolean shouldSeeAllViews() {
        return hasFullRight("System", currentUser());
    }

    /** Whether the user may view every process, and so accept tasks of the views' results at once. */
    @Override
    public boolean canSaveGroupAcceptation() {
        return hasFullRight(RightTreeBuilder.builder().system().workflow().processes().view().build(), currentUser());
    }

    @Override
    public ViewDto getUserSearchView(String viewId) throws ViewDoesNotExistException {
        // Throws ViewDoesNotExistException for an unknown id, whereas getView returns null in the
        // same case.
        UserSearchViewTable view = dbm.getUserSearchView(viewId);
        if (view == null) {
            throw new ViewDoesNotExistException("View " + viewId + " does not exist");
        }
        return toDto(view, new ViewDto());
    }

    @Override
    public ViewDto getUserSearchViewByName(String name) {
        // Scans every stored view and takes the first whose name equals the given one, or null
        // when none does. StringUtils.equals is null-safe, so a null name matches a view that has
        // no name.
        return dbm.GetAllUserSearchViews().stream().filter(view -> StringUtils.equals(view.getViewName(), name)).findFirst()
                .map(view -> toDto(view, new ViewDto())).orElse(null);
    }

    @Override
    public List<ViewDto> getViews(ViewFetchType type) {
        // PRIVATE and PUBLIC filter the current user's views by the type string given to
        // DBManagement; ALL returns every stored view, whoever the user is.
        List<UserSearchViewTable> views = switch (type) {
            case PRIVATE -> dbm.GetAllUserSearchViewsForUserWithType(currentUser(), "private");
            case PUBLIC -> dbm.GetAllUserSearchViewsForUserWithType(currentUser(), PUBLIC);
            case ALL -> dbm.GetAllUserSearchViews();
        };
        return toDtos(views);
    }

    @Override
    public List<ViewDto> getViewsForUser(String user) {
        // Uses the same DBManagement call with type "all" that getAvailableViews uses to find the
        // views a user may open.
        return toDtos(dbm.GetAllUserSearchViewsForUserWithType(user, "all"));
    }

    @Override
    public List<ViewDto> getMyViewsForUser(String user) {
        return toDtos(dbm.GetAllUserSearchViewsForUser(user));
    }

    @Override
    public ViewDto getView(Long viewId) {
        UserSearchViewTable view = dbm.getUserSearchView(String.valueOf(viewId));
        return view == null ? null : toDto(view, new ViewDto());
    }

    @Override
    public void deleteView(Long viewId) {
        // Removes the view first, then every ViewTranslation row with that viewId, so no
        // translation is left for the removed id.
        dbm.deleteUserSearchView(String.valueOf(viewId));
        deleteTranslations("viewId", viewId);
    }

    /** The view's name and description. */
    @Override
    public void changeView(Long viewId, ViewDto dto) {
        // Only the name and description are copied from the DTO, and a null in either is written
        // as null. An unknown id throws ViewDoesNotExistException carrying that id.
        UserSearchViewTable view = dbm.getUserSearchView(String.valueOf(viewId));
        if (view == null) {
            throw new ViewDoesNotExistException(viewId);
        }
        view.setViewName(dto.getName());
        view.setViewDescr(dto.getDescription());
        dbm.changeUserSearchView(view);
    }

    @Override
    public List<ViewDto> getAllEditableViewsForUser(String username) {
        return toDtos(dbm.getEditableUserSearchViews(username));
    }

    /** The views of the kind the current user may open, each with what the user may do with it. */
    @Override
    public List<ViewWithRightLevelDto> getAvailableViews(DetailedViewFetchType type) {
        String user = currentUser();
        // Ids of the views the user may edit, collected once so that each view below is classed by
        // a set lookup.
        Set<Long> editable = dbm.getEditableUserSearchViews(user).stream().map(UserSearchViewTable::getId).collect(Collectors.toSet());
        // A view counts as shared when DBManagement holds at least one protection row for it,
        // which costs one query per view. matches then keeps only the views of the requested kind.
        return dbm.GetAllUserSearchViewsForUserWithType(user, "all").stream().map(view -> {
            ViewWithRightLevelDto dto = toDto(view, new ViewWithRightLevelDto());
            // Ownership wins over editing: a view owned by the user is OWNER even when it is also
            // editable. For example, user "anna" on a view of "bob" that is in the editable set
            // gets EDIT; otherwise she gets PREVIEW.
            dto.setViewRightLevel(user.equals(view.getUserName()) ? ViewRightLevel.OWNER
                    : editable.contains(view.getId()) ? ViewRightLevel.EDIT : ViewRightLevel.PREVIEW);
            return dto;
        }).filter(dto -> matches(type, dto, !dbm.getUserSearchViewProtection(String.valueOf(dto.getId())).isEmpty()))
                .collect(Collectors.toList());
    }

    /**
     * Any access level other than "public", null included, counts as private. OWNER views pass
     * only ALL, PRIVATE, PUBLIC and, when unshared, PRIVATE_NOT_SHARED, because the shared-to
     * kinds demand EDIT or PREVIEW. For example, a private view at EDIT passes
     * PRIVATE_SHARED_TO_EDIT but not PRIVATE_SHARED_TO_READ.
     */
    private static boolean matches(DetailedViewFetchType type, ViewWithRightLevelDto view, boolean shared) {
        boolean isPublic = PUBLIC.equals(view.getAccessLevel());
        ViewRightLevel level = view.getViewRightLevel();
        return switch (type) {
            case ALL -> true;
            case PRIVATE -> !isPublic;
            case PRIVATE_NOT_SHARED -> !isPublic && !shared;
            case PRIVATE_SHARED_TO_EDIT -> !isPublic && level == ViewRightLevel.EDIT;
            case PRIVATE_SHARED_TO_READ -> !isPublic && level == ViewRightLevel.PREVIEW;
            case PUBLIC -> isPublic;
            case PUBLIC_SHARED_TO_EDIT -> isPublic && level == ViewRightLevel.EDIT;
            case PUBLIC_SHARED_TO_READ -> isPublic && level == ViewRightLevel.PREVIEW;
        };
    }

    /**
     * Whether the user may view the processes of the view's process definition; a view of no
     * definition shows none of them.
     */
    @Override
    public boolean hasRightsToProcessesInView(String username, Long viewId) {
        // The process definition comes from the summary service, keyed by the view id as a string.
        // A view without a definition yields false before any right check, and any checkRight
        // result but -1 grants access.
        Optional<String> processDefId = summaryService.getProcessDefIdFromView(String.valueOf(viewId));
        if (processDefId.isEmpty()) {
            return false;
        }
        try {
            return Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().view()
                    .custom(processDefId.get()).build(), username, false, false) != -1;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<ViewTranslationDto> getViewTranslationsForLocale(Locale locale) {
        // The locale is matched as Locale.toString() text, for example "pl_PL". Rows are ordered
        // by id, and each one loads its view through the session to fill in the view name.
        return session().createQuery("FROM ViewTranslation WHERE locale = :locale ORDER BY id", ViewTranslation.class)
                .setParameter("locale", locale.toString()).list().stream().map(translation -> ViewTranslationDto.builder()
                        .id(translation.getId()).locale(translation.getLocale()).value(translation.getValue())
                        .translatedViewId(translation.getViewId()).translatedFieldType(translation.getFieldType())
                        .translatedViewName(session().get(UserSearchViewTable.class, translation.getViewId()).getViewName()).build())
                .collect(Collectors.toList());
    }

    @Override
    public void deleteViewTranslationsForLocale(Locale locale) {
        deleteTranslations("locale", locale.toString());
    }

    @Override
    public Long addViewTranslation(Long viewId, ViewTranslationDto viewTranslationDto) {
        ViewTranslation translation = new ViewTranslation();
        translation.setViewId(viewId);
        translation.setLocale(viewTranslationDto.getLocale());
        translation.setFieldType(viewTranslationDto.getTranslatedFieldType());
        translation.setValue(viewTranslationDto.getValue());
        // Hibernate's save returns the id drawn from the entity's sequence; no id is taken from
        // the DTO.
        return (Long) session().save(translation);
    }

    @Override
    public void updateViewTranslation(Long viewTranslationId, String translation) {
        // The loaded entity is managed by the session, so the new value is written when the
        // transaction flushes, with no explicit update call.
        session().get(ViewTranslation.class, viewTranslationId).setValue(translation);
    }

    @Override
    public void deleteViewTranslation(Long viewTranslationId) {
        deleteTranslations("id", viewTranslationId);
    }

    /** The view's name or description in the language of the request. */
    @Override
    public String getViewTranslation(Long viewId, TranslatedFieldType translatedFieldType) {
        // Takes the locale from LocaleContextHolder, which is the locale of the current request.
        return getViewTranslation(viewId, translatedFieldType, LocaleContextHolder.getLocale());
    }

    /** The view's name or description in the language, its own text where none is kept. */
    @Override
    public String getViewTranslation(Long viewId, TranslatedFieldType translatedFieldType, Locale locale) {
        // A stored translation for this view, field and locale wins. If several match, the first
        // one returned by this unordered query is used.
        List<String> kept = session().createQuery("SELECT value FROM ViewTranslation WHERE viewId = :view AND fieldType = :type "
                + "AND locale = :locale", String.class).setParameter("view", viewId).setParameter("type", translatedFieldType)
                .setParameter("locale", locale.toString()).list();
        if (!kept.isEmpty()) {
            return kept.get(0);
        }
        // Fallback: DESCRIPTION takes the view's description and any other field type takes its
        // name; that text is then passed through I18NCustom for the locale. A missing view or
        // missing text yields null.
        UserSearchViewTable view = session().get(UserSearchViewTable.class, viewId);
        String text = view == null ? null : translatedFieldType == TranslatedFieldType.DESCRIPTION ? view.getViewDescr() : view.getViewName();
        return text == null ? null : new I18NCustom(locale).getStringSilent(text);
    }

    /**
     * property is spliced into the HQL text, and the callers here pass only viewId, locale or id.
     * value is bound as a query parameter.
     */
    private void deleteTranslations(String property, Object value) {
        session().createQuery("DELETE FROM ViewTranslation WHERE " + property + " = :value").setParameter("value", value)
                .executeUpdate();
    }

    private Session session() {
        // The session bound to the current Spring transaction, which the class-level
        // @Transactional opens.
        return sessionFactory.getCurrentSession();
    }

    private List<ViewDto> toDtos(List<UserSearchViewTable> views) {
        return views.stream().map(view -> toDto(view, new ViewDto())).collect(Collectors.toList());
    }

    /**
     * Generic, so a ViewWithRightLevelDto is filled by the same code and returned as its own type.
     * The request locale is used for both translations and for the access-level label.
     */
    private <T extends ViewDto> T toDto(UserSearchViewTable view, T dto) {
        Locale locale = LocaleContextHolder.getLocale();
        I18NCustom i18n = new I18NCustom(locale);
        dto.setId(view.getId());
        dto.setName(view.getViewName());
        dto.setTranslatedName(getViewTranslation(view.getId(), TranslatedFieldType.NAME, locale));
        dto.setDescription(view.getViewDescr());
        // A missing translated description becomes "" through defaultString, whereas the
        // translated name may stay null.
        dto.setTranslatedDescription(StringUtils.defaultString(getViewTranslation(view.getId(), TranslatedFieldType.DESCRIPTION, locale)));
        dto.setAccessLevel(view.getAccessLevel());
        // The access level is passed through I18NCustom only when it is set.
        dto.setTranslatedAccessLevel(view.getAccessLevel() == null ? null : i18n.getStringSilent(view.getAccessLevel()));
        dto.setSource(view.getSource());
        dto.setOwnerUsername(view.getUserName());
        User owner = ServiceFactory.getUserService().getUser(view.getUserName());
        // Uses the owner's full name, or the raw user name when the user service finds no such
        // user.
        dto.setOwnerFullName(owner == null ? view.getUserName() : owner.getFullName());
        // These three flags are stored as strings; parseBoolean gives true only for "true" in any
        // case, and false for null or any other text.
        dto.setAcceptManyTasks(Boolean.parseBoolean(view.getAcceptManyTasks()));
        dto.setShowSearchResultOnResults(Boolean.parseBoolean(view.getShowSearchResultOnResult()));
        dto.setAcceptFromAllPages(Boolean.parseBoolean(view.getAcceptFromAllPages()));
        dto.setSearchFormModel(view.getSearchFormModel());
        dto.setShowOnlyLatestActivityDetails(view.isShowOnlyLatestActivityDetails());
        dto.setEnableDocumentZipExport(view.isEnableDocumentZipExport());
        return dto;
    }
}
