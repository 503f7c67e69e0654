package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;

import java.util.List;
import java.util.Map;

/**
 * Interface with methods for managing substitutions.
 */
public interface SubstitutionService {

    /**
     * Creates a substitution.
     * 
     * @param newSubstitution to be added
     */
	@Deprecated(since = "4.2", forRemoval = true)
    public void createSubstitution(Substitution newSubstitution);
	
    /**
     * Creates a substitution. Returns information about type of newly
     * added substitution.
     * 
     * @param newSubstitution to be added
     * @return type of newly added substitution
     */
    public SubstitutionAddingType addSubstitution(Substitution newSubstitution);
    
    /**
     * Creates substitutions. Returns information about type of newly
     * added substitutions.
     * 
     * @param substitutions to be added
     * @return type of newly added substitutions
     */
    public Map<Long, SubstitutionAddingType> addSubstitutions(List<Substitution> substitutions);

    /**
     * Deletes a substitution.
     * 
     * @param id - id of substitution
     */
    public void deleteSubstitution(Long id);

    /**
     * Deletes a substitution. Substitution can be reduced when scope with some 
     * instances to delete is given. The date range becomes two smaller ranges. <br>
     * Created smaller ranges are deleted after substitution delete but not linked 
     * to the deleted -- thus allowing creating substitution for some period 
     * with one substitution.
     * 
     * @param substitution to delete 
     */
    public void deleteSubstitution(Substitution substitution);
    
    /**
     * Checks whether there are any instances started earlier than the substitution 
     * and not finished before start date of the substitution.
     *  
     * @param substitution - a substitution to be checked
     * @return true if provided substitution is fully deletable (there are not any instances
     * that started earlier than the deleted substitution and they are not finished when 
     * the substitution starts) 
     */
    public boolean isSubstitutionDeletable(Substitution substitution);

    /**
     * Updates a substitution.
     * 
     * @param updatedSubstitution - a substitution to update
     */
    public void updateSubstitution(Substitution updatedSubstitution);

    /**
     * Returns a substitution.
     * 
     * @param id
     * @return a substitution
     */
    public Substitution getSubstitution(Long id);

    /**
     * Returns all substitutions.
     * 
     * @return all substitutions
     */
    public List<Substitution> getSubstitutions();

    /**
     * Returns all substitutions connected to the specific process definition.
     * 
     * @param processDefId process definition id
     * @return all substitutions connected to the specific process definition
     */
    public List<Substitution> getSubstitutions(String processDefId);

    /**
     * Returns all substitutions data for grid in a specific order.
     * 
     * @param substitutedUsername substituted user's login
     * @param substituteUsername substitute user's login
     * @param pageSize
     * @param startIndex
     * @param sortField column to sort data
     * @param sortDirection direction of sorting
     * @return all substitutions data for grid in a specific order.
     */
    public CountedResult<SubstitutionDto> findSubstitutions(String substitutedUsername, String substituteUsername, 
    		Integer pageSize, Integer startIndex, String sortField, SortDirection sortDirection);

    /**
     * Returns substitutions data for grid matching given filters and sort.<br>
     * If isSearch flag is not set to false then only exact search will be applied.
     * 
     * @param currSubstitutedUsername actually logged in user - if substituted user 
     * 		  is not present
     * @param currUsername actually logged in user
     * @param formDto form, which contains filters
     * @param pageSize
     * @param startIndex
     * @param sortField column to sort by
     * @param sortDirection direction of sorting
     * 
     * @return substitutions data for grid matching given filters and sort
     */
    public CountedResult<SubstitutionDto> findSubstitutionsByFilters(String currSubstitutedUsername, String currUsername,
            SubstitutionFormDto formDto, Integer pageSize, Integer startIndex, 
            String sortField, SortDirection sortDirection);
    
    /**
     * Returns substitutions only started/not finised(or both) substitutions data for grid that matches given filters and 
     * sort.<br>
     * Only active filter can be set to false, true or not given (then it will be 
     * done as false). Will be applied as && or OR condition to other filters, based 
     * on "isSearch" field in formDto.  
     * If isSearch flag is not set to false then only exact search will be applied.
     * 
     * @param currSubstitutedUsername actually logged in user - if substituted user 
     * 		  is not present
     * @param currUsername actually logged in user
     * @param formDto form, which contains filters
     * @param pageSize
     * @param startIndex
     * @param sortField column to sort by
     * @param sortDirection direction of sorting
     * @param onlyActive - if true then only substitutions that are not done (or has no 
     * 		  time limits) or when has future start - are returned 
     * 
     * @return substitutions data for grid matching given filters and sort
     */
    public CountedResult<SubstitutionDto> findSubstitutionsByFilters(String currSubstitutedUsername, String currUsername,
            SubstitutionFormDto formDto, Integer pageSize, Integer startIndex, String sortField, SortDirection sortDirection, Boolean onlyActive);

    /**
     * Returns substitutions that given substituted user has set up.
     * @param substituted user which got substitutions
     * @return substitutions that given substituted user has set up
     */
    public List<Substitution> getSubstitutionsForSubstituted(String substituted);

    /**
     * Returns substitutions which given substitute user is substituting for.
     * @param substitute user which substitutes others
     * @return substitutions which given substitute user is substituting for
     */
    public List<Substitution> getSubstitutionsForSubstitute(String substitute);
    
    /**
     * Returns recursive substitution which given user substitutes for.
     * @param substitute user which substitutes others
     * @return recursive substitutions which given user substitutes for
     */
    public List<Substitution> getRecursiveSubstitutionsForSubstitute(String substitute);

    /**
     * Returns users of substitutions where given substitute substitutes 
     * for other users.
     * 
     * @param substituteUsername substitute user's login
     * @return users of substitutions where given substitute substitutes
     */
    public List<User> getSubstituteUsers(String substituteUsername);

    /**
     * Returns users of substitutions where given substitute substitutes 
     * for other users. Searches substitutions using specified process
     * definition and all process definitions.
     *
     * @param substituteUsername substitute user's login
     * @param processDefId process definition id
     * @return users of substitutions where given substitute substitutes
     */
    public List<User> getSubstituteUsersForProcess(String substituteUsername, String processDefId);
    
    /**
     * Returns users of substitutions where given substitute substitutes 
     * for other users. Searches substitutions using specified process
     * definition and all process definitions. Users are filtered by scope
     * in substitutions matching given {@code role}.
     *
     * @param substituteUsername substitute user's login
     * @param processDefId process definition id
     * @param role as scope of searched substitutions
     * @return users of substitutions where given substitute substitutes
     */
    public List<User> getSubstituteUsersForProcess(String substituteUsername, String processDefId, Role role);

    /**
     * Returns users of substitutions where given substitute substitutes 
     * for other users. Searches substitutions using only specified process
     * definition and not all processes.
     *
     * @param substituteUsername substitute user's login
     * @param processDefId process definition id
     * @return users of substitutions where given substitute substitutes
     */
	public List<User> getSubstituteUsersForProcessType(String substituteUsername, String processDefId);
	
	/**
     * Returns users of substitutions where given substitute substitutes 
     * for other users. Searches substitutions using only specified process
     * definition and not all processes. Users are filtered by scope
     * in substitutions matching given {@code role}.
     *
     * @param substituteUsername substitute user's login
     * @param processDefId process definition id
     * @param role as scope of searched substitutions
     * @return users of substitutions where given substitute substitutes
     */
	public List<User> getSubstituteUsersForProcessType(String substituteUsername, String processDefId, Role role);

    /**
     * Checks if given substitution is overlapping with any of currently
     * existing substitutions.
     * 
     * @param substitution to be checked
     * @return true if given substitution overlaps with any of currently
     * existing substitution
     */
    public boolean isSubstitutionOverlapping(Substitution substitution);

    /**
     * Transfers substitute user from one user to another
     * in all substitutions where substitute is fromSubstitute.
     * 
     * @param fromSubstitute login of user from which substitute should be transfered 
     * @param toSubstitute  login of user to which substitute should be transfered
     */
	public void transferSubstitute(String fromSubstitute, String toSubstitute);

}
