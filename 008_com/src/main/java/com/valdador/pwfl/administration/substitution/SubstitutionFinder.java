package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

import org.joda.time.LocalDate;

/**
 *	Interfejs wyszukiwania zastępstw.
 */
public interface SubstitutionFinder extends BaseFinder<Substitution, Long> {
	

	/**
	 * <p>Zwraca listę obiektów {@link Substitution} z opcjonalną datą sprawdzenia żywotności.</p>
	 *
	 * @param checkDate data weryfikacji zastępstwa
	 * @param pagination stronicowanie
	 * @return lista obiektów reprezentująca zastępstwa
	 */
	public CountedResult<Substitution> findAll(LocalDate checkDate, Pagination pagination);

	/**
	 * Zwraca zastępstwa dla użytkownika podanego przez argument
	 * z opcjonalną datą sprawdzenia żywotności.
	 *
	 * @param userName nazwa użytkownika
	 * @param checkDate data weryfikacji zastępstwa
	 * @param pagination stronicowanie
	 * @return lista obiektów reprezentująca zastępstwa
	 */
	public CountedResult<Substitution> findAllForUser(String userName, LocalDate checkDate, Pagination pagination);

	/**
	 * <p>Zwraca listę obiektów, których daty nakładają się z podanym argumentem.</p>
	 *
	 * @param substitution obiekt do porównania
	 * @return lista obiektów reprezentująca zastępstwa
	 */
	public List<Substitution> findOverlappedSubstitutions(Substitution substitution);

	/**
	 * Pobiera zastępstwa podległych OU użytkownika <tt>userName</tt>.
	 *
	 * @param userName nazwa użytkownika
	 * @param checkDate data sprawdzenia żywotności
	 * @param recursive czy pobierać wszystkie podległe OU, a nie tylko bezpośrednio podległe
	 * @param pagination stronicowanie
	 * @return lista obiektów reprezentująca zastępstwa
	 */
	public CountedResult<Substitution> findSubstitutionsForUserOus(String userName, LocalDate checkDate,
			boolean recursive, Pagination pagination);
	
	/**
	 * <p>Wyszukuje zastępstwa wykorzystując do tego podane filtry wyszukiwania.</p>
	 * 
	 * @param filter filtry wyszukiwania
	 * @param pagination stronicowanie
	 * @return wyszukane zastępstwa
	 */
	@SuppressWarnings("rawtypes")
	CountedResult<Substitution> findByFilters(HibernateFilter filter, Pagination pagination);
}
