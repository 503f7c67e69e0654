/*
 * Service contract for the organizational structure: organizational units, positions, positions
 * assigned to users, and per-locale translations of unit and position fields. The Provides
 * annotation of the plugin framework names StructureService as the service type offered. Units and
 * positions can be read, changed and deleted by numeric id or by symbol, and each create method
 * returns the new Long id. Duplicates and empty properties show up through the exceptions declared
 * on the change and validate methods.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.administration.structure.exception.OrganizationalUnitAlreadyExistException;
import com.valdador.pwfl.administration.structure.exception.PositionAlreadyExistException;
import com.valdador.pwfl.administration.structure.exception.PositionNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.translation.configElements.OrganizationalUnitTranslation;
import com.valdador.pwfl.translation.configElements.PositionTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.EmptyPropertyException;

import java.util.List;
import java.util.Locale;

@Provides(StructureService.class)
public interface StructureService {

    OrganizationalUnit getOrganizationalUnit(Long id, String... fetches);

    OrganizationalUnit getOrganizationalUnit(String symbol, String... fetches);

    Long createOrganizationalUnit(OrganizationalUnit orgUnit);

    /**
     * updateOrganizationalUnit declares no exception, while changeOrganizationalUnit below
     * declares OrganizationalUnitAlreadyExistException for a duplicate unit.
     */
    void updateOrganizationalUnit(OrganizationalUnit orgUnit);

    void changeOrganizationalUnit(OrganizationalUnit orgUnit) throws OrganizationalUnitAlreadyExistException;

    void deleteOrganizationalUnit(String symbol);

    void deleteOrganizationalUnit(Long id);

    /**
     * Declares both a duplicate-unit exception and EmptyPropertyException, so callers can catch
     * either separately.
     */
    void validateOrganizationalUnit(OrganizationalUnit orgUnit)
            throws OrganizationalUnitAlreadyExistException, EmptyPropertyException;

    Position getPosition(Long id, String... fetches);

    /**
     * Ordering is given as a String named ascending, and this overload takes no Pagination, unlike
     * the one below.
     */
    CountedResult<Position> getPositions(String symbol, String name, String description, String ouSymbol, String roleName, String userName,
                                         Long positionId, String ascending);

    CountedResult<Position> getPositions(String symbol, String name, String description, String ouSymbol, String roleName, String userName,
                                         Long positionId, String ascending, Pagination pagination);

    /**
     * Takes a single name filter plus ordering and pagination.
     */
    CountedResult<Position> getAvailablePositions(String properName, String ascending, Pagination pagination);

    /**
     * Overload without Pagination; the next one adds it.
     */
    public CountedResult<OrganizationalUnit> getOrganizationalUnits(String symbol, String name, String description, String parentSymbol, String userName,
                                                                    String roleName);

    CountedResult<OrganizationalUnit> getOrganizationalUnits(String symbol, String name, String description, String parentSymbol, String userName,
                                                             String roleName, Pagination pagination);

    Position getPosition(String symbol, String... fetches);

    Long createPosition(Position position);

    /**
     * Variant that also takes role ids for the new position.
     */
    Long createPosition(Position position, List<Long> roles);

    void updatePosition(Position position);

    /**
     * Like changeOrganizationalUnit, only this variant declares the duplicate exception;
     * updatePosition declares none.
     */
    void changePosition(Position position) throws PositionAlreadyExistException;

    void deletePosition(String symbol);

    void deletePosition(Long id);

    void addPositionToUser(String userName, Long positionId);

    /**
     * Adds several positions by id to one user in one call.
     */
    void addPositionsToUser(String userName, List<Long> positions);

    /**
     * Takes only a position id, with no user name, while detachAllPositions is keyed by user name.
     */
    void detachPositionFromUser(Long positionId);

    void detachAllPositions(String userName);

    /**
     * Declares three exceptions: empty property, duplicate position and position not found.
     */
    void validatePosition(Position position)
            throws EmptyPropertyException, PositionAlreadyExistException, PositionNotFoundException;

    /**
     * Removes every position or unit translation for one locale at once.
     */
    void deletePositionTranslationsForLocale(Locale locale);

    void deleteOrganizationalUnitTranslationsForLocale(Locale locale);

    /**
     * Both add methods take the owning entity's id and return the id of the new translation as a
     * Long.
     */
    Long addPositionTranslation(Long id, PositionTranslation positionTranslation);

    Long addOrganizationalUnitTranslation(Long id, OrganizationalUnitTranslation organizationalUnitTranslation);

    /**
     * Translations are updated by translation id with a new string value.
     */
    void updatePositionTranslation(Long id, String value);

    void updateOrganizationalUnitTranslation(Long id, String value);

    void deletePositionTranslation(Long id);

    void deleteOrganizationalUnitTranslation(Long id);

    /**
     * Each translation getter has an overload without a Locale and one that takes a Locale
     * explicitly.
     */
    String getPositionTranslation(Long id, TranslatedFieldType translatedFieldType);

    String getPositionTranslation(Long id, TranslatedFieldType translatedFieldType, Locale locale);

    String getOrganizationalUnitTranslation(Long id, TranslatedFieldType translatedFieldType);

    String getOrganizationalUnitTranslation(Long id, TranslatedFieldType translatedFieldType, Locale locale);
}
