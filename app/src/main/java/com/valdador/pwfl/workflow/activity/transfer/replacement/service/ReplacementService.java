/*
 * Stores and reads replacement variables through the current Hibernate session, so each call that
 * touches the table runs inside one of the @Transactional methods here. Variable ids are checked
 * against ProcessVariablesService's list for the definition and named from it. User information
 * types are shown through message keys, and the definition's replacement type is read from
 * ProcessDataService, not from the table.
 */
package com.valdador.pwfl.workflow.activity.transfer.replacement.service;

import com.valdador.pwfl.administration.processVariables.ProcessVariableDto;
import com.valdador.pwfl.administration.processVariables.ProcessVariablesService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.Replacement;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.ReplacementType;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.UserInfoType;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.NewReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.ReadReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.ReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.ReplacementTypeDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.process.dto.VariableDto;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The replacement variables of process definitions (pm_replacement_variables) and the replacement type each definition
 * keeps in its process data.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ReplacementService {

	/**
	 * The process data field that holds the definition's ReplacementType name.
	 */
	private static final String REPLACEMENT_TYPE_FIELD = "processReplacementVarType";

	private final SessionFactory sessionFactory;
	private final ProcessVariablesService processVariablesService;
	private final ProcessDataService processDataService;

	@Transactional(readOnly = true)
	public List<Replacement> getAll() {
		// Ordered by id, so repeated calls list the rows in the same order.
		return session().createQuery("from Replacement r order by r.id", Replacement.class).getResultList();
	}

	/** Null when there is none. */
	@Transactional(readOnly = true)
	public Replacement get(long id) {
		return session().get(Replacement.class, id);
	}

	@Transactional
	public void delete(Replacement replacement) {
		// A replacement this session does not hold is merged into it first, and the managed copy
		// that merge returns is the one deleted.
		session().delete(session().contains(replacement) ? replacement : session().merge(replacement));
	}

	@Transactional
	public void deleteReplacementVariables(String processDefId) {
		// This bulk HQL delete runs in the database without loading the rows, so Replacement
		// objects already loaded in this session are not changed by it.
		session().createQuery("delete from Replacement r where r.processDefId = :processDefId")
				.setParameter("processDefId", processDefId).executeUpdate();
	}

	/**
	 * Assigns a variable of the definition to a user information type; a variable holds one type, so an assigned
	 * variable takes the new one. A variable the definition has not, or an unknown type, is an illegal argument.
	 */
	@Transactional
	public void saveReplacement(NewReplacementDto dto) {
		// Matches the type ignoring case, so "email" becomes EMAIL. A null type becomes "" and,
		// like any unknown name, makes valueOf throw IllegalArgumentException before anything is
		// read or written.
		UserInfoType type = UserInfoType.valueOf(StringUtils.defaultString(dto.getType()).toUpperCase());
		// Only variables that ProcessVariablesService lists for this definition can be assigned.
		if (!variableNames(dto.getProcessDefId()).containsKey(dto.getVariableId())) {
			throw new IllegalArgumentException("No variable " + dto.getVariableId() + " in " + dto.getProcessDefId());
		}
		// Looks up the existing row for the definition and variable, so one variable keeps one
		// row; uniqueResultOptional throws if the table already holds two rows for the pair.
		Replacement replacement = session().createQuery(
						"from Replacement r where r.processDefId = :processDefId and r.variableId = :variableId", Replacement.class)
				.setParameter("processDefId", dto.getProcessDefId()).setParameter("variableId", dto.getVariableId())
				.uniqueResultOptional().orElseGet(Replacement::new);
		replacement.setProcessDefId(dto.getProcessDefId());
		replacement.setVariableId(dto.getVariableId());
		replacement.setType(type);
		// Inserts the new Replacement, which takes its id from the sequence, or updates the one
		// that was loaded.
		session().saveOrUpdate(replacement);
	}

	@Transactional(readOnly = true)
	public List<ReadReplacementDto> getReplacementVariables(String processDefId, String sortBy, SortDirection sortDirection) {
		// Names are fetched once for all rows; a variable that is no longer listed shows its id as
		// its name.
		Map<String, String> names = variableNames(processDefId);
		return replacements(processDefId).stream()
				.map(r -> new ReadReplacementDto(r.getId(), r.getVariableId(), names.getOrDefault(r.getVariableId(), r.getVariableId()),
						translate(r.getType().getValue())))
				.sorted(DtoComparator.of(ReadReplacementDto.class, sortBy, sortDirection).withIgnoreCase(true))
				.collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<ReadReplacementDto> getReplacementVariables(String processDefId, Integer start, Integer limit, String sortBy,
			SortDirection sortDirection) {
		// The whole list is sorted first and then cut by offset, so each page follows the
		// requested order.
		return Paginator.forAll(getReplacementVariables(processDefId, sortBy, sortDirection)).pageByOffset(start, limit).getData();
	}

	@Transactional(readOnly = true)
	public long getReplacementVariablesCount(String processDefId) {
		// Counts the definition's rows directly in the table, which matches the length of the
		// unpaged list.
		return session().createQuery("select count(r) from Replacement r where r.processDefId = :processDefId", Long.class)
				.setParameter("processDefId", processDefId).getSingleResult();
	}

	/** The definition's type as its process data keeps it; NONE when it keeps none. */
	public ReplacementTypeDto getReplacementType(String processDefId) {
		String value = processDataService.getProcessData(processDefId, "", REPLACEMENT_TYPE_FIELD);
		// A blank value means NONE, and "full" or "FULL" gives FULL; any other text makes valueOf
		// throw IllegalArgumentException.
		return ReplacementTypeDto.from(StringUtils.isBlank(value) ? ReplacementType.NONE : ReplacementType.valueOf(value.toUpperCase()));
	}

	/**
	 * Lists every variable of the definition, assigned or not, so the user can choose one to
	 * assign.
	 */
	public List<VariableDto> getVariables(String processDefId) {
		return processVariablesService.getProcessVariables(processDefId).stream()
				.map(variable -> new VariableDto(variable.getVariableId(), variable.getVariableName()))
				.collect(Collectors.toList());
	}

	public ReplacementDto toDto(Replacement replacement) {
		return new ReplacementDto(replacement.getId(), replacement.getProcessDefId(), replacement.getVariableId(),
				variableNames(replacement.getProcessDefId()).getOrDefault(replacement.getVariableId(), replacement.getVariableId()),
				translate(replacement.getType().getValue()));
	}

	private List<Replacement> replacements(String processDefId) {
		return session().createQuery("from Replacement r where r.processDefId = :processDefId", Replacement.class)
				.setParameter("processDefId", processDefId).getResultList();
	}

	private Map<String, String> variableNames(String processDefId) {
		// If the service lists a variable id twice, the first name wins and toMap does not throw.
		return processVariablesService.getProcessVariables(processDefId).stream()
				.collect(Collectors.toMap(ProcessVariableDto::getVariableId, ProcessVariableDto::getVariableName, (a, b) -> a));
	}

	private static String translate(String userInfoType) {
		// For FIRST_NAME, for example, the key is changeuser.replacement.type.first_name.
		return MessageHelper.getMessage("changeuser.replacement.type." + userInfoType.toLowerCase());
	}

	private Session session() {
		// getCurrentSession needs a session bound to the running transaction, and each method here
		// that calls it is @Transactional.
		return sessionFactory.getCurrentSession();
	}
}
