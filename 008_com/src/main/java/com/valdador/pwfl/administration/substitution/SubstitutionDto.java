/*
 * Turns Substitution entities into display rows for a grid, with names instead of ids, date
 * strings and a deletable flag. build walks the list in order and feeds entity values to each
 * setter. The setters resolve process names through ProcessService and the translation helper,
 * fall back from full name to user name, and render missing dates as '*'. Deletability comes from
 * the shared SubstitutionService, obtained once when the class loads.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@SuppressWarnings("unused")
@Slf4j
public class SubstitutionDto {

    /**
     * This is fetched from ServiceFactory during class initialisation, so the factory must be able
     * to supply it before this class is first used.
     */
    private static SubstitutionService substitutionService = ServiceFactory.getSubstitutionService();

    private Long id;
    private String processDefName;
    private String roleName;
    private String substitutedFullName;
    private String substituteFullName;
    private String startDate;
    private String finishDate;
    private boolean deletable = false;


    public SubstitutionDto(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProcessDefName() {
        return processDefName;
    }

    /**
     * Despite the parameter name, this takes a process definition id. Null yields the localized
     * label for all processes. An id with no matching definition is shown as is, and a warning is
     * logged.
     */
    public void setProcessDefName(String processDefId) {
    	if(processDefId == null){
    		processDefName = MessageHelper.getMessage("Wszystkie");
    	} else {
            ProcessService ps = ServiceFactory.getProcessService();
            ProcessDefinition pd = ps.getProcessDefinition(processDefId);
            if (pd != null) {
                this.processDefName = PackageTranslationHelper.getProcessName(pd.getPackageId(), pd.getProcessDefinitionId());
            } else {
                log.warn("Zastępstwo jest ustawione na proces '{}', który nie istnieje. Prawdopodobnie pakiet z tym procesem został całkowicie wyładowany.", processDefId);
                this.processDefName = processDefId;
            }
   		}
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(Role role) {
    	if(role == null) {
        	roleName = MessageHelper.getMessage("Wszyscy");
    	} else {
    		roleName = role.getRoleName();
    	}
    }

    public String getSubstitutedFullName() {
        return substitutedFullName;
    }

    /**
     * Uses the full name, or the user name when the full name is null or empty. The user itself
     * must not be null, because its names are read directly.
     */
    public void setSubstitutedFullName(User substituted) {
        this.substitutedFullName = StringUtils.isEmpty(substituted.getFullName()) ?
                substituted.getUserName() : substituted.getFullName();
    }

    public String getSubstituteFullName() {
        return substituteFullName;
    }

    public void setSubstituteFullName(User substituteFullName) {
        this.substituteFullName = StringUtils.isEmpty(substituteFullName.getFullName()) ?
                substituteFullName.getUserName() : substituteFullName.getFullName();
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Requires a non-null date. A start on the epoch day 1970-01-01 is shown as '*', and any other
     * day as its ISO year-month-day text with the time dropped.
     */
    public void setStartDate(LocalDateTime startDate) {
    	String date = "*";
    	if(!startDate.toLocalDate().equals(new LocalDate("1970-01-01"))) {
    		date = startDate.toLocalDate().toString();
    	}
        this.startDate = date;
    }

    public String getFinishDate() {
        return finishDate;
    }

    /**
     * A null finish is shown as '*'; otherwise the ISO date is shown without the time.
     */
    public void setFinishDate(LocalDateTime finishDate) {
    	String date = "*";
    	if(finishDate != null) {
    		date = finishDate.toLocalDate().toString();
    	}
        this.finishDate = date;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * Output keeps input order. Each entry costs one deletability check and, when its process id
     * is not null, one process definition lookup.
     */
    public static List<SubstitutionDto> build(List<Substitution> substitutions) {
        List<SubstitutionDto> substitutionsDto = new ArrayList<>();

        for (Substitution substitution : substitutions) {
            SubstitutionDto wrapper = new SubstitutionDto(substitution.getId());
            wrapper.setProcessDefName(substitution.getProcessDefId());
            wrapper.setRoleName(substitution.getRole());
            wrapper.setSubstitutedFullName(substitution.getSubstituted());
            wrapper.setSubstituteFullName(substitution.getSubstitute());
            wrapper.setStartDate(substitution.getStartDate());
            wrapper.setFinishDate(substitution.getFinishDate());
            wrapper.setDeletable(substitutionService.isSubstitutionDeletable(substitution));
            substitutionsDto.add(wrapper);
        }
        return substitutionsDto;
    }
}
