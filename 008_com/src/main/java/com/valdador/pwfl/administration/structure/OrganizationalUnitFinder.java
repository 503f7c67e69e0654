/*
 * Query contract for organizational units that adds to the generic base finder: lookups by symbol,
 * name and user name, listings of child units, paged searches and per-locale translations. Many
 * lookups take a varargs fetches list passed alongside the key. The two find overloads both page
 * with start and limit and order with a Sorter, returning a CountedResult; the longer one also
 * filters by user name and role name.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.structure.exception.OrganizationalUnitNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.translation.configElements.OrganizationalUnitTranslation;

import java.util.List;
import java.util.Locale;

public interface OrganizationalUnitFinder extends BaseFinder<OrganizationalUnit, Long> {

    /**
     * Returns a single unit for a symbol, while findByName returns a list, so names may be shared
     * and symbols are treated as one-to-one.
     */
    public OrganizationalUnit findBySymbol(String symbol, String... fetches);

    public List<OrganizationalUnit> findByName(String name, String... fetches);

    /**
     * Takes the parent's numeric id and declares OrganizationalUnitNotFoundException for it.
     */
    public List<OrganizationalUnit> getSubOrganizationalUnits(Long parentId) throws OrganizationalUnitNotFoundException;

    public List<OrganizationalUnit> findByUserName(String userName, String... fetches) throws UserNotFoundException;

    /**
     * Keyed by user name like findByUserName, but takes no fetches and declares
     * UserNotFoundException.
     */
    public List<OrganizationalUnit> getSubOrganizationalUnitsForUser(String userName) throws UserNotFoundException;

    public CountedResult<OrganizationalUnit> find(String symbol, String name, String description, String parentSymbol, Integer start, Integer limit,
                                                  Sorter sorter);

    public CountedResult<OrganizationalUnit> find(String symbol, String name, String description, String parentSymbol, String userName,
                                                  String roleName, Integer start, Integer limit, Sorter sorter);

    List<OrganizationalUnitTranslation> findTranslationsForLocale(Locale locale, String... fetches);
}
