/*
 * Query contract for positions that adds to the generic base finder: lookups by id, symbol, name,
 * role, user name and a list of unit symbols, paged searches, per-locale translations, and
 * reporting lines between users. Many lookups take a varargs fetches list passed alongside the
 * key. Paged searches come in two styles: separate start, limit and Sorter arguments, or a
 * HibernateFilter together with a Pagination object, each returning a CountedResult.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.translation.configElements.PositionTranslation;

import java.util.List;
import java.util.Locale;

public interface PositionFinder extends BaseFinder<Position, Long> {

    public Position getPosition(Long id, String... fetches);

    public List<Position> findByUserName(String userName, String... fetches) throws UserNotFoundException;

    public Position findBySymbol(String symbol, String... fetches);

    public List<Position> findByRole(Long roleId, String... fetches);

    /**
     * Takes several unit symbols at once, so positions from many units come back in one list.
     */
    public List<Position> findByOUSymbols(List<String> ouSymbols, String... fetches);

    public List<Position> findByName(String name, String... fetches);

    /**
     * Takes no search key beyond the fetches list.
     */
    public List<Position> findAvailablePositions(String... fetches);

    public CountedResult<Position> find(String symbol, String name, String description, String ouSymbol, Integer start, Integer limit,
                                        Sorter sorter);

    /**
     * Same arguments as find except that the first one is the symbol of a higher position instead
     * of the position's own symbol.
     */
    public CountedResult<Position> findByHigherPositionSymbol(String higherPositionSymbol, String name, String description, String ouSymbol,
                                                              Integer start, Integer limit, Sorter sorter);

    /**
     * Paged search driven by a HibernateFilter and a Pagination object rather than separate start,
     * limit and Sorter arguments.
     */
    public CountedResult<Position> findByFilters(HibernateFilter filter, Pagination pagination);

    List<PositionTranslation> findTranslationsForLocale(Locale locale, String... fetches);

    /**
     * Direct subordinates, all subordinates and superiors are each returned as strings rather than
     * Position entities, keyed only by user name.
     */
    List<String> getUserDirectSubordinates(String userName);

    List<String> getUserAllSubordinates(String userName);

    List<String> getUserSuperiors(String userName);
}
