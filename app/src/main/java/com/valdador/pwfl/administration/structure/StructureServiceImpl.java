/*
 * Creates, changes, deletes and looks up organizational units, positions and their translations,
 * and assigns positions to users, each public method running in its own Spring transaction.
 * Searches build Hibernate detached criteria and hand them to a finder that counts and pages them.
 * Deletions first unlink everything that points at the deleted unit or position, then drop its
 * translations, then the row itself. Translation work and some queries use the session bound to
 * the current transaction, so the private helpers must run only from inside one of the
 * transactional methods.
 */
package com.valdador.pwfl.administration.structure;

import static com.valdador.pwfl.administration.structure.PositionFinderImpl.like;

import com.valdador.pwfl.administration.structure.exception.OrganizationalUnitAlreadyExistException;
import com.valdador.pwfl.administration.structure.exception.PositionAlreadyExistException;
import com.valdador.pwfl.administration.structure.exception.PositionNotFoundException;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserDao;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.translation.ConfigElementTranslations;
import com.valdador.pwfl.translation.configElements.OrganizationalUnitTranslation;
import com.valdador.pwfl.translation.configElements.PositionTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.EmptyPropertyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the organizational structure: units, positions, the users holding the positions and the
 * translations of their names. The searches take their criteria in the order the callers pass
 * them: a position's name and symbol, its higher position's name and symbol, its unit's name and
 * symbol, a role id and a user name; a unit's name and symbol, its higher unit's name and symbol,
 * its director position's name and symbol. Text criteria match anywhere, ignoring case; blank ones
 * are left out. "ASC" or "DESC" sorts by symbol when no pagination says otherwise.
 */
@Service
public class StructureServiceImpl implements StructureService {

    @Autowired
    private OrganizationalUnitDao organizationalUnitDao;

    @Autowired
    private OrganizationalUnitFinder organizationalUnitFinder;

    @Autowired
    private PositionDao positionDao;

    @Autowired
    private PositionFinder positionFinder;

    @Autowired
    private RoleDao roleDao;

    @Autowired
    private UserDao userDao;

    @Autowired
    private SessionFactory sessionFactory;

    @Override
    @Transactional(readOnly = true)
    public OrganizationalUnit getOrganizationalUnit(Long id, String... fetches) {
        return organizationalUnitDao.get(id, fetches);
    }

    @Override
    @Transactional(readOnly = true)
    public OrganizationalUnit getOrganizationalUnit(String symbol, String... fetches) {
        return organizationalUnitFinder.findBySymbol(symbol, fetches);
    }

    @Override
    @Transactional
    public Long createOrganizationalUnit(OrganizationalUnit orgUnit) {
        return organizationalUnitDao.save(orgUnit);
    }

    @Override
    @Transactional
    public void updateOrganizationalUnit(OrganizationalUnit orgUnit) {
        // Merges without the symbol check that changeOrganizationalUnit makes, so a duplicate
        // symbol is not caught here.
        organizationalUnitDao.merge(orgUnit);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeOrganizationalUnit(OrganizationalUnit orgUnit) throws OrganizationalUnitAlreadyExistException {
        // Checked before the merge so a clash throws before anything is merged; rollbackFor
        // Exception makes Spring roll back for this checked exception too, which by default it
        // would commit.
        requireFreeSymbol(orgUnit);
        organizationalUnitDao.merge(orgUnit);
    }

    @Override
    @Transactional
    public void deleteOrganizationalUnit(String symbol) {
        // An unknown symbol is ignored rather than reported.
        OrganizationalUnit unit = organizationalUnitFinder.findBySymbol(symbol);
        if (unit != null) {
            delete(unit);
        }
    }

    @Override
    @Transactional
    public void deleteOrganizationalUnit(Long id) {
        OrganizationalUnit unit = organizationalUnitDao.get(id);
        if (unit != null) {
            delete(unit);
        }
    }

    @Override
    @Transactional(readOnly = true, rollbackFor = Exception.class)
    public void validateOrganizationalUnit(OrganizationalUnit orgUnit) throws OrganizationalUnitAlreadyExistException, EmptyPropertyException {
        // Name is checked before symbol, so when both are blank the name is the one reported.
        requireText("name", orgUnit.getName());
        requireText("symbol", orgUnit.getSymbol());
        // Runs last, so an empty symbol is reported before any lookup by it.
        requireFreeSymbol(orgUnit);
    }

    @Override
    @Transactional(readOnly = true)
    public Position getPosition(Long id, String... fetches) {
        return positionDao.get(id, fetches);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<Position> getPositions(String name, String symbol, String higherName, String higherSymbol, String unitName,
            String unitSymbol, Long roleId, String ascending) {
        // No user name filter; "DESC" in any case sorts by symbol descending, and anything else,
        // null included, ascending.
        return getPositions(name, symbol, higherName, higherSymbol, unitName, unitSymbol, roleId, null,
                Pagination.create(bySymbol(ascending), null, null));
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<Position> getPositions(String name, String symbol, String higherName, String higherSymbol, String unitName,
            String unitSymbol, Long roleId, String userName, Pagination pagination) {
        // Left outer joins keep positions that have no higher position, unit or user; inner joins
        // would drop them even when no criterion touches those associations.
        DetachedCriteria dc = DetachedCriteria.forClass(Position.class)
                .createAlias("higherPosition", "higherPosition", JoinType.LEFT_OUTER_JOIN)
                .createAlias("organizationalUnit", "organizationalUnit", JoinType.LEFT_OUTER_JOIN)
                .createAlias("user", "user", JoinType.LEFT_OUTER_JOIN);
        like(dc, "name", name);
        like(dc, "symbol", symbol);
        like(dc, "higherPosition.name", higherName);
        like(dc, "higherPosition.symbol", higherSymbol);
        like(dc, "organizationalUnit.name", unitName);
        like(dc, "organizationalUnit.symbol", unitSymbol);
        like(dc, "user.userName", userName);
        // The roles alias is added only with a role id, as an inner join, so only positions
        // holding that role remain, each once since the join is narrowed to one role id.
        if (roleId != null) {
            dc.createAlias("roles", "role").add(Restrictions.eq("role.id", roleId));
        }
        CountedResult<Position> positions = positionFinder.getCountedResult(dc, pagination);
        // the list shows each position with its higher position, unit, roles and user
        positions.getData().forEach(position -> {
            // Done inside the transaction so these lazy associations can still be read after the
            // session closes.
            Hibernate.initialize(position.getHigherPosition());
            Hibernate.initialize(position.getOrganizationalUnit());
            Hibernate.initialize(position.getRoles());
            Hibernate.initialize(position.getUser());
        });
        return positions;
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<Position> getAvailablePositions(String name, String symbol, Pagination pagination) {
        // Only positions no user holds; no joins are needed since only the position's own name and
        // symbol are matched.
        DetachedCriteria dc = DetachedCriteria.forClass(Position.class).add(Restrictions.isNull("user"));
        like(dc, "name", name);
        like(dc, "symbol", symbol);
        return positionFinder.getCountedResult(dc, pagination);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<OrganizationalUnit> getOrganizationalUnits(String name, String symbol, String higherName, String higherSymbol,
            String directorName, String directorSymbol) {
        // A null direction gives ascending symbol order.
        return getOrganizationalUnits(name, symbol, higherName, higherSymbol, directorName, directorSymbol,
                Pagination.create(bySymbol(null), null, null));
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<OrganizationalUnit> getOrganizationalUnits(String name, String symbol, String higherName, String higherSymbol,
            String directorName, String directorSymbol, Pagination pagination) {
        DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class)
                .createAlias("higherOrganizationalUnit", "higherOrganizationalUnit", JoinType.LEFT_OUTER_JOIN)
                .createAlias("directorPosition", "directorPosition", JoinType.LEFT_OUTER_JOIN);
        like(dc, "name", name);
        like(dc, "symbol", symbol);
        like(dc, "higherOrganizationalUnit.name", higherName);
        like(dc, "higherOrganizationalUnit.symbol", higherSymbol);
        like(dc, "directorPosition.name", directorName);
        like(dc, "directorPosition.symbol", directorSymbol);
        return organizationalUnitFinder.getCountedResult(dc, pagination);
    }

    @Override
    @Transactional(readOnly = true)
    public Position getPosition(String symbol, String... fetches) {
        return positionFinder.findBySymbol(symbol, fetches);
    }

    @Override
    @Transactional
    public Long createPosition(Position position) {
        return positionDao.save(position);
    }

    @Override
    @Transactional
    public Long createPosition(Position position, List<Long> roles) {
        // A null list adds no roles; ids with no stored role are skipped silently, and getRoles
        // must return a modifiable collection.
        for (Long roleId : roles != null ? roles : new ArrayList<Long>()) {
            Role role = roleDao.get(roleId);
            if (role != null) {
                position.getRoles().add(role);
            }
        }
        return positionDao.save(position);
    }

    @Override
    @Transactional
    public void updatePosition(Position position) {
        // No symbol check, unlike changePosition.
        positionDao.merge(position);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changePosition(Position position) throws PositionAlreadyExistException {
        // Checked first so a clash throws before any merge; rollbackFor Exception makes this
        // checked exception roll back as well.
        requireFreeSymbol(position);
        positionDao.merge(position);
    }

    @Override
    @Transactional
    public void deletePosition(String symbol) {
        Position position = positionFinder.findBySymbol(symbol);
        if (position != null) {
            delete(position);
        }
    }

    @Override
    @Transactional
    public void deletePosition(Long id) {
        Position position = positionDao.get(id);
        if (position != null) {
            delete(position);
        }
    }

    @Override
    @Transactional
    public void addPositionToUser(String userName, Long positionId) {
        // Throws for an unknown user before anything changes, while an unknown position id is
        // ignored.
        User user = requireUser(userName);
        Position position = positionDao.get(positionId);
        if (position != null) {
            // Both sides of the link are set so the loaded user's position list agrees with the
            // position within this session.
            position.setUser(user);
            user.getPositions().add(position);
        }
    }

    @Override
    @Transactional
    public void addPositionsToUser(String userName, List<Long> positions) {
        // An unknown user throws on the first call; an unknown position id is skipped and the
        // remaining ones are still assigned.
        for (Long positionId : positions) {
            addPositionToUser(userName, positionId);
        }
    }

    @Override
    @Transactional
    public void detachPositionFromUser(Long positionId) {
        // A missing position, or one no user holds, is left as it is.
        Position position = positionDao.get(positionId);
        if (position != null && position.getUser() != null) {
            // Removed from the user's list before the link is cleared, since getUser is the way to
            // reach that list.
            position.getUser().getPositions().remove(position);
            position.setUser(null);
        }
    }

    @Override
    @Transactional
    public void detachAllPositions(String userName) {
        User user = requireUser(userName);
        // Each position is unlinked while iterating and the list is cleared only after the loop,
        // since clearing it inside the loop would break the iteration.
        for (Position position : user.getPositions()) {
            position.setUser(null);
        }
        user.getPositions().clear();
    }

    @Override
    @Transactional(readOnly = true, rollbackFor = Exception.class)
    public void validatePosition(Position position) throws EmptyPropertyException, PositionAlreadyExistException, PositionNotFoundException {
        requireText("name", position.getName());
        requireText("symbol", position.getSymbol());
        // A null id means a new position and skips this check; a set id must name a stored
        // position.
        if (position.getId() != null && positionDao.get(position.getId()) == null) {
            throw new PositionNotFoundException(String.valueOf(position.getId()));
        }
        // Comes after the existence check, so an unknown id is reported as not found rather than
        // as a clash.
        requireFreeSymbol(position);
    }

    @Override
    @Transactional
    public void deletePositionTranslationsForLocale(Locale locale) {
        // Each translation found for the locale is deleted one by one through the current session.
        positionFinder.findTranslationsForLocale(locale).forEach(session()::delete);
    }

    @Override
    @Transactional
    public void deleteOrganizationalUnitTranslationsForLocale(Locale locale) {
        organizationalUnitFinder.findTranslationsForLocale(locale).forEach(session()::delete);
    }

    @Override
    @Transactional
    public Long addPositionTranslation(Long id, PositionTranslation positionTranslation) {
        // If no position has this id the translation is linked to null.
        positionTranslation.setTranslatedEntity(positionDao.get(id));
        session().persist(positionTranslation);
        // The id is read after persist has assigned it.
        return positionTranslation.getId();
    }

    @Override
    @Transactional
    public Long addOrganizationalUnitTranslation(Long id, OrganizationalUnitTranslation organizationalUnitTranslation) {
        organizationalUnitTranslation.setTranslatedEntity(organizationalUnitDao.get(id));
        session().persist(organizationalUnitTranslation);
        return organizationalUnitTranslation.getId();
    }

    @Override
    @Transactional
    public void updatePositionTranslation(Long id, String value) {
        ConfigElementTranslations.update(session(), PositionTranslation.class, id, value);
    }

    @Override
    @Transactional
    public void updateOrganizationalUnitTranslation(Long id, String value) {
        ConfigElementTranslations.update(session(), OrganizationalUnitTranslation.class, id, value);
    }

    @Override
    @Transactional
    public void deletePositionTranslation(Long id) {
        ConfigElementTranslations.delete(session(), PositionTranslation.class, id);
    }

    @Override
    @Transactional
    public void deleteOrganizationalUnitTranslation(Long id) {
        ConfigElementTranslations.delete(session(), OrganizationalUnitTranslation.class, id);
    }

    @Override
    @Transactional(readOnly = true)
    public String getPositionTranslation(Long id, TranslatedFieldType translatedFieldType) {
        // Uses the locale Spring holds for the current thread.
        return getPositionTranslation(id, translatedFieldType, LocaleContextHolder.getLocale());
    }

    /**
     * The translation for the locale, or the position's own name or description when there is
     * none.
     */
    @Override
    @Transactional(readOnly = true)
    public String getPositionTranslation(Long id, TranslatedFieldType translatedFieldType, Locale locale) {
        // The position is passed as a supplier, so it is loaded only if the helper calls it.
        return ConfigElementTranslations.translate(session(), PositionTranslation.class, id, translatedFieldType, locale, () -> positionDao.get(id));
    }

    @Override
    @Transactional(readOnly = true)
    public String getOrganizationalUnitTranslation(Long id, TranslatedFieldType translatedFieldType) {
        return getOrganizationalUnitTranslation(id, translatedFieldType, LocaleContextHolder.getLocale());
    }

    /**
     * The translation for the locale, or the unit's own name or description when there is none.
     */
    @Override
    @Transactional(readOnly = true)
    public String getOrganizationalUnitTranslation(Long id, TranslatedFieldType translatedFieldType, Locale locale) {
        return ConfigElementTranslations.translate(session(), OrganizationalUnitTranslation.class, id, translatedFieldType, locale,
                () -> organizationalUnitDao.get(id));
    }


    /**
     * Positions and sub-units are unlinked rather than deleted, so they remain with no unit and no
     * higher unit.
     */
    private void delete(OrganizationalUnit unit) {
        for (Position position : unit.getPositions()) {
            position.setOrganizationalUnit(null);
        }
        for (OrganizationalUnit sub : unit.getSubOrganizationalUnits()) {
            sub.setHigherOrganizationalUnit(null);
        }
        // Translations go before the unit since they refer to it through translatedEntity.
        deleteTranslations(OrganizationalUnitTranslation.class, unit.getId());
        organizationalUnitDao.delete(unit);
    }

    private void delete(Position position) {
        for (Position sub : position.getSubPositions()) {
            sub.setHigherPosition(null);
        }
        // Every unit that has this position as director loses it, so no unit keeps pointing at the
        // deleted row.
        DetachedCriteria.forClass(OrganizationalUnit.class).add(Restrictions.eq("directorPosition.id", position.getId()))
                .getExecutableCriteria(session()).list()
                .forEach(unit -> ((OrganizationalUnit) unit).setDirectorPosition(null));
        if (position.getUser() != null) {
            // Keeps the holder's loaded position list from still holding the deleted position.
            position.getUser().getPositions().remove(position);
        }
        deleteTranslations(PositionTranslation.class, position.getId());
        positionDao.delete(position);
    }

    private void deleteTranslations(Class<?> type, Long id) {
        // type must map a translatedEntity association; each matching translation is deleted
        // through the session.
        DetachedCriteria.forClass(type).add(Restrictions.eq("translatedEntity.id", id))
                .getExecutableCriteria(session()).list()
                .forEach(session()::delete);
    }

    private User requireUser(String userName) {
        // Looks the user up by the userName property, not by id.
        User user = userDao.getByField("userName", userName);
        if (user == null) {
            throw new UserNotFoundException(userName);
        }
        return user;
    }

    private void requireFreeSymbol(OrganizationalUnit orgUnit) throws OrganizationalUnitAlreadyExistException {
        OrganizationalUnit same = organizationalUnitFinder.findBySymbol(orgUnit.getSymbol());
        // A clash is another entity with the same symbol; the same id means it kept its own
        // symbol. Example: unit 5 saved again with symbol A passes, while a new unit (null id) or
        // unit 7 with A throws.
        if (same != null && !Objects.equals(same.getId(), orgUnit.getId())) {
            throw new OrganizationalUnitAlreadyExistException(orgUnit.getSymbol());
        }
    }

    private void requireFreeSymbol(Position position) throws PositionAlreadyExistException {
        // Same rule as for units: position 5 keeping its own symbol passes, any other position
        // with that symbol throws.
        Position same = positionFinder.findBySymbol(position.getSymbol());
        if (same != null && !Objects.equals(same.getId(), position.getId())) {
            throw new PositionAlreadyExistException(position.getSymbol());
        }
    }

    private static Sorter bySymbol(String ascending) {
        // Only DESC, in any case, sorts descending: "desc" gives DESC, while null, "ASC" or any
        // other text gives ASC.
        return new Sorter("symbol", "DESC".equalsIgnoreCase(ascending) ? SortDirection.DESC : SortDirection.ASC);
    }

    private static void requireText(String property, String value) throws EmptyPropertyException {
        // Null, empty and whitespace-only values all fail; the property name serves as both
        // exception arguments.
        if (StringUtils.isBlank(value)) {
            throw new EmptyPropertyException(property, property);
        }
    }

    private Session session() {
        // getCurrentSession needs a running transaction, which every public caller here opens.
        return sessionFactory.getCurrentSession();
    }
}
