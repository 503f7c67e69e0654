/*
 * Runs every dashboard and gadget change through the transaction-bound Hibernate session. Each
 * write first passes owned, which reloads the stored UserDashboard and checks that the logged-in
 * user owns it. Gadgets are built from a GadgetDefinition or copied from another dashboard, added
 * to the target's gadget list, and then the session is flushed. Default dashboards are
 * DefaultDashboard rows that either point at a user dashboard or hold a system dashboard id.
 * Reading a default falls back from the user's own row to the groups' rows, and a system id is
 * turned into a dashboard through SystemDashboardService for the viewing user.
 */
package com.valdador.pwfl.dashboard.internal;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.DashboardProperties;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.SystemDashboardService;
import com.valdador.plugin.dashboard.gadget.Layout;
import com.valdador.plugin.dashboard.gadget.properties.TextProperty;
import com.valdador.plugin.dashboard.web.support.AddGadgetResult;
import com.valdador.plugin.dashboard.web.support.UpdateForm;
import com.valdador.plugin.dashboard.web.support.dto.GadgetAppendDto;
import com.valdador.plugin.dashboard.web.support.dto.GadgetDto;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.dashboard.exception.DashboardAlreadyExistsException;
import com.valdador.pwfl.dashboard.exception.DashboardNotFoundException;
import com.valdador.pwfl.dashboard.exception.GadgetNotFoundException;
import com.valdador.pwfl.dashboard.exception.UnauthorizedException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.ui.DivanteColor;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The users' dashboards. A dashboard's name is unique among its owner's; only its owner changes
 * it. A gadget is of a stored kind (GadgetDefinition) and starts with its kind's size and default
 * property values. A user's default dashboard is the user's own choice, else that of the first of
 * the user's groups that has one.
 */
@Service
public class DashboardServiceImpl implements DashboardService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private UserService userService;

    /**
     * Injected as a lazy proxy, so the real SystemDashboardService is looked up only when resolve
     * first needs it.
     */
    @Autowired
    @Lazy
    private SystemDashboardService systemDashboardService;

    @Override
    @Transactional(readOnly = true)
    public Dashboard getDashboard(Long id) {
        // A null id yields null without a query; an unknown id also yields null, as Session.get
        // does for a missing row.
        return id == null ? null : session().get(UserDashboard.class, id);
    }

    @Override
    @Transactional(readOnly = true)
    public Dashboard getRequiredDashboard(Long id) {
        Dashboard dashboard = getDashboard(id);
        // Turns the null from getDashboard into a DashboardNotFoundException carrying the id.
        if (dashboard == null) {
            throw new DashboardNotFoundException(id);
        }
        return dashboard;
    }

    @Override
    @Transactional
    public Dashboard createDashboard(DashboardProperties properties) {
        return createDashboard(currentUser(), properties);
    }

    @Override
    @Transactional
    public Dashboard createDashboard(User user, DashboardProperties properties) {
        if (StringUtils.isBlank(properties.getName())) {
            throw new IllegalArgumentException("A dashboard needs a name");
        }
        // Names only clash within one owner, so two users may each have a dashboard of the same
        // name.
        boolean exists = !session().createQuery("from UserDashboard where owner.objectId = :owner and name = :name")
                .setParameter("owner", user.getObjectId()).setParameter("name", properties.getName()).list().isEmpty();
        if (exists) {
            throw new DashboardAlreadyExistsException(properties.getName());
        }
        UserDashboard dashboard = new UserDashboard();
        dashboard.setName(properties.getName());
        dashboard.setDescription(properties.getDescription());
        dashboard.setAbbreviation(properties.getAbbreviation());
        dashboard.setColor(colorCode(properties.getColor()));
        dashboard.setHideCopyButton(properties.isHideCopyButton());
        dashboard.setCreationDate(new Date());
        dashboard.setOwner(user);
        session().save(dashboard);
        return dashboard;
    }

    @Override
    @Transactional
    public void updateDashboard(Dashboard dashboard) {
        owned(dashboard);
        // owned runs first, so a foreign or system dashboard is refused before anything is copied.
        // merge then copies the caller's state onto the session's managed instance, which is
        // saved.
        session().saveOrUpdate(session().merge(dashboard));
    }

    @Override
    @Transactional
    public void updateDashboardMetadata(Long id, UpdateForm updateForm) {
        // Ownership is checked before the form is validated, so a foreign dashboard fails with
        // UnauthorizedException even when the form is blank.
        UserDashboard dashboard = owned(getRequiredDashboard(id));
        if (StringUtils.isBlank(updateForm.getName())) {
            throw new IllegalArgumentException("A dashboard needs a name");
        }
        // The id <> :id clause leaves the dashboard itself out, so saving it under its current
        // name passes.
        boolean exists = !session().createQuery("from UserDashboard where owner.objectId = :owner and name = :name and id <> :id")
                .setParameter("owner", dashboard.getOwner().getObjectId()).setParameter("name", updateForm.getName())
                .setParameter("id", dashboard.getId()).list().isEmpty();
        if (exists) {
            throw new DashboardAlreadyExistsException(updateForm.getName());
        }
        dashboard.setName(updateForm.getName());
        dashboard.setDescription(updateForm.getDescription());
        dashboard.setAbbreviation(updateForm.getAbbreviation());
        // A null colour falls back to blue; otherwise the given colour's code is used directly,
        // without colorCode.
        dashboard.setColor(updateForm.getColor() == null ? DivanteColor.BLUE.getCode() : updateForm.getColor().getCode());
        // There is no save call because owned returned the managed instance, so these changes are
        // written when the transaction commits.
        dashboard.setHideCopyButton(updateForm.isHideCopyButton());
    }

    @Override
    @Transactional
    public void deleteDashboard(Long id) {
        UserDashboard dashboard = owned(getRequiredDashboard(id));
        // Default-dashboard rows pointing at this dashboard are removed first by a bulk delete, so
        // none is left referring to the deleted dashboard.
        session().createQuery("delete from DefaultDashboard where dashboard.id = :id").setParameter("id", id).executeUpdate();
        session().delete(dashboard);
    }

    @Override
    @Transactional
    public void importGadgets(Dashboard dashboard, Dashboard baseDashboard) {
        // Only the target has to be owned; the source may be any Dashboard, including a system
        // one.
        UserDashboard target = owned(dashboard);
        for (Gadget gadget : baseDashboard.getGadgets()) {
            DashboardGadget copy = new DashboardGadget();
            copy.setKey(gadget.getKey());
            copy.setName(gadget.getName());
            copy.setDescription(gadget.getDescription());
            // A source gadget without a layout gets a fresh Layout, so every copy has one.
            copy.setLayout(gadget.getLayout() == null ? new Layout() : gadget.getLayout().copy());
            // Properties are copied as kind and text; a null text goes through setProperty and
            // leaves the kind without a value.
            gadget.getProperties().forEach((name, property) -> copy.setProperty(name, property.getType(), property.getText()));
            copy.setDashboard(target);
            target.getGadgetList().add(copy);
        }
        session().flush();
    }

    @Override
    @Transactional
    public Gadget addGadget(Dashboard dashboard, String gadgetKey) {
        UserDashboard target = owned(dashboard);
        // The kind is looked up by its key, which is the primary key of GadgetDefinition.
        GadgetDefinition definition = session().get(GadgetDefinition.class, gadgetKey);
        if (definition == null) {
            throw new GadgetNotFoundException(gadgetKey);
        }
        DashboardGadget gadget = new DashboardGadget();
        gadget.setKey(gadgetKey);
        // Name and description are stored as resolved message text, not as keys, so the gadget
        // keeps the text it was created with.
        gadget.setName(MessageHelper.getMessage(definition.getNameKey()));
        gadget.setDescription(MessageHelper.getMessage(definition.getDescriptionKey()));
        Layout layout = new Layout();
        // The new gadget goes on the row below the lowest existing one; see nextRow.
        layout.setPositionY(nextRow(target));
        // A kind without a width keeps the width a new Layout starts with, while the height is
        // copied even when null.
        if (definition.getWidth() != null) {
            layout.setWidth(definition.getWidth());
        }
        layout.setHeight(definition.getHeight());
        gadget.setLayout(layout);
        // Every property of the kind is created; a property without a default gets its kind but no
        // value.
        definition.getPropertyTypes().forEach((name, type) -> gadget.setProperty(name, type, definition.getDefaults().get(name)));
        gadget.setDashboard(target);
        target.getGadgetList().add(gadget);
        session().flush();
        return gadget;
    }

    @Override
    @Transactional
    public void removeGadget(Dashboard dashboard, Long gadgetId) {
        UserDashboard target = owned(dashboard);
        // Only gadgets in this dashboard's list are matched, so an id belonging to another
        // dashboard raises GadgetNotFoundException.
        if (!target.getGadgetList().removeIf(gadget -> gadget.getId().equals(gadgetId))) {
            throw new GadgetNotFoundException(gadgetId);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Gadget getGadget(Long gadgetId) {
        DashboardGadget gadget = session().get(DashboardGadget.class, gadgetId);
        if (gadget == null) {
            throw new GadgetNotFoundException(gadgetId);
        }
        return gadget;
    }

    @Override
    @Transactional
    public AddGadgetResult appendGadgetToDashboard(Long dashboardId, String gadgetKey, Map<String, Object> properties,
            GadgetAppendDto.Layout layout) {
        UserDashboard dashboard = owned(getRequiredDashboard(dashboardId));
        // addGadget checks ownership again and returns a DashboardGadget, so the cast holds.
        DashboardGadget gadget = (DashboardGadget) addGadget(dashboard, gadgetKey);
        if (properties != null) {
            // Each value becomes text through String.valueOf and keeps the kind the definition
            // gave it. A name the kind lacks is stored as TextProperty, so {"note": 10} gives note
            // as a TextProperty with text "10". A null value clears the text.
            properties.forEach((name, value) -> gadget.setProperty(name,
                    gadget.getTypes().getOrDefault(name, TextProperty.class.getSimpleName()), value == null ? null : String.valueOf(value)));
        }
        if (layout != null) {
            if (layout.width() != null) {
                // Width must lie from 1 to Layout.DASHBOARD_COLUMNS; the height is taken as given.
                if (layout.width() < 1 || layout.width() > Layout.DASHBOARD_COLUMNS) {
                    throw new IllegalArgumentException("A gadget's width is 1 to " + Layout.DASHBOARD_COLUMNS);
                }
                gadget.getLayout().setWidth(layout.width());
            }
            if (layout.height() != null) {
                gadget.getLayout().setHeight(layout.height());
            }
            // Appending to a gadget puts the new one on the target's row, just to the right of it.
            if (layout.appendType() == GadgetAppendDto.AppendType.APPEND_TO_GADGET) {
                Gadget target = dashboard.getGadget(layout.targetGadgetId());
                if (target == null) {
                    throw new GadgetNotFoundException(layout.targetGadgetId());
                }
                gadget.getLayout().setPositionY(target.getLayout().getPositionY());
                int x = Objects.requireNonNullElse(target.getLayout().getPositionX(), 0)
                        + Objects.requireNonNullElse(target.getLayout().getWidth(), 0);
                // A missing position or width on the target counts as 0, and the gadget wraps to
                // column 0 when it would overflow the row. For example, a target at x 2 with width
                // 3 gives x 5, and a new gadget of width 4 stays at 5 unless 9 exceeds
                // Layout.DASHBOARD_COLUMNS.
                gadget.getLayout().setPositionX(x + gadget.getLayout().getWidth() > Layout.DASHBOARD_COLUMNS ? 0 : x);
            }
        }
        session().flush();
        return new AddGadgetResult(true, GadgetDto.create(gadget));
    }

    @Override
    @Transactional(readOnly = true)
    public Dashboard getDefaultDashboard() {
        return getDefaultDashboard(currentUser());
    }

    @Override
    @Transactional(readOnly = true)
    public Dashboard getDefaultDashboard(User user) {
        // The user's own row wins; if several exist, first takes the first one returned.
        DefaultDashboard own = first(session().createQuery("from DefaultDashboard where user.objectId = :user", DefaultDashboard.class)
                .setParameter("user", user.getObjectId()).list());
        if (own != null) {
            return resolve(own, user);
        }
        // Groups are tried in the order user.getGroups() returns them, and the first that resolves
        // to a dashboard is used.
        for (UserGroup group : user.getGroups()) {
            Dashboard groupDefault = getDefaultDashboard(group);
            if (groupDefault != null) {
                return groupDefault;
            }
        }
        return null;
    }

    @Override
    @Transactional(readOnly = true)
    public Dashboard getDefaultDashboard(UserGroup group) {
        DefaultDashboard groupDefault = first(session().createQuery("from DefaultDashboard where group.objectId = :group",
                DefaultDashboard.class).setParameter("group", group.getObjectId()).list());
        // Resolved without a user, so a system dashboard is looked up for the logged-in user, or
        // not at all when no user context is active.
        return groupDefault == null ? null : resolve(groupDefault, null);
    }

    @Override
    @Transactional
    public void setUserDefaultDashboard(User user, Dashboard dashboard) {
        // The old row is deleted before the new one is saved, so this method leaves one default
        // row for the user.
        session().createQuery("delete from DefaultDashboard where user.objectId = :user").setParameter("user", user.getObjectId())
                .executeUpdate();
        DefaultDashboard defaultDashboard = forDashboard(dashboard);
        defaultDashboard.setUser(user);
        session().save(defaultDashboard);
    }

    @Override
    @Transactional
    public void setGroupDefaultDashboard(UserGroup group, Dashboard dashboard) {
        session().createQuery("delete from DefaultDashboard where group.objectId = :group").setParameter("group", group.getObjectId())
                .executeUpdate();
        DefaultDashboard defaultDashboard = forDashboard(dashboard);
        defaultDashboard.setGroup(group);
        session().save(defaultDashboard);
    }

    @Override
    @Transactional(readOnly = true)
    public String getUserDashboardTranslation(Long id, TranslatedFieldType fieldType) {
        // getRequiredDashboard only returns a UserDashboard, so the cast holds; any field type
        // other than DESCRIPTION gives the name.
        UserDashboard dashboard = (UserDashboard) getRequiredDashboard(id);
        return fieldType == TranslatedFieldType.DESCRIPTION ? dashboard.getDescription() : dashboard.getName();
    }

    private DefaultDashboard forDashboard(Dashboard dashboard) {
        DefaultDashboard defaultDashboard = new DefaultDashboard();
        // A user dashboard is kept by reference, while a system dashboard is kept only by its id,
        // since it is not a stored entity.
        if (dashboard instanceof UserDashboard userDashboard) {
            defaultDashboard.setDashboard(userDashboard);
        } else if (dashboard instanceof SystemDashboard systemDashboard) {
            defaultDashboard.setSystemDashboardId(systemDashboard.getId());
        } else {
            throw new IllegalArgumentException("Unknown dashboard " + dashboard);
        }
        return defaultDashboard;
    }

    private Dashboard resolve(DefaultDashboard defaultDashboard, User user) {
        // A stored user dashboard is returned as it is; otherwise the system dashboard id is
        // looked up for the viewer.
        if (defaultDashboard.getDashboard() != null) {
            return defaultDashboard.getDashboard();
        }
        User viewer = user != null ? user : currentUserOrNull();
        // Yields null when there is no viewer, or when the system dashboard is not among those
        // visible to the viewer.
        return viewer == null ? null : systemDashboardService.getSystemDashboardForUser(defaultDashboard.getSystemDashboardId(), viewer);
    }

    /** The dashboard as stored, when the logged-in user owns it; UnauthorizedException otherwise. */
    private UserDashboard owned(Dashboard dashboard) {
        if (!(dashboard instanceof UserDashboard userDashboard)) {
            throw new UnauthorizedException("A system dashboard cannot be changed");
        }
        UserDashboard stored = session().get(UserDashboard.class, userDashboard.getId());
        if (stored == null) {
            throw new DashboardNotFoundException(userDashboard.getId());
        }
        // Owners are compared by user name; when no user context is active, the owner check is
        // skipped.
        if (UserContext.isActive() && !stored.getOwner().getUserName().equals(UserContext.current().getUser().getUserName())) {
            throw new UnauthorizedException("The dashboard belongs to another user");
        }
        return stored;
    }

    /** The colour's code (a code or a colour's name may be given); blue when none is. */
    private static String colorCode(String color) {
        if (StringUtils.isBlank(color)) {
            return DivanteColor.BLUE.getCode();
        }
        // Text equal to a known code is kept as it is; any other text is passed to
        // DivanteColor.fromString.
        boolean isCode = Arrays.stream(DivanteColor.values()).anyMatch(known -> known.getCode().equals(color));
        return isCode ? color : DivanteColor.fromString(color).getCode();
    }

    private static int nextRow(UserDashboard dashboard) {
        // Returns one past the largest positionY: gadgets at rows 0 and 3 give 4, and an empty
        // dashboard gives 0.
        return dashboard.getGadgetList().stream()
                .mapToInt(gadget -> gadget.getLayout().getPositionY() + 1)
                .max().orElse(0);
    }

    private User currentUser() {
        return userService.getUser(UserContext.current().getUser().getUserName(), "groups");
    }

    private User currentUserOrNull() {
        // Null when no user context is active, so callers can run without a logged-in user.
        return UserContext.isActive() ? currentUser() : null;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
