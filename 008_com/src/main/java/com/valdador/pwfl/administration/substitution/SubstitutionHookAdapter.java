/*
 * Abstract base that supplies permissive defaults for each SubstitutionHook callback, so
 * subclasses override only the calls they need. With these defaults, creation and assignment are
 * always confirmed, process types pass through unchanged, and the post-add callback does nothing.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;

import org.springframework.core.Ordered;

/**
 * <p>Domyślna implementacja {@link SubstitutionHook}.</p>
 */
public abstract class SubstitutionHookAdapter implements SubstitutionHook, Ordered {

    public boolean confirmCreateSubstitution(String substitutedUser, Substitution substitution) {
        return true;
    }

    public void substitutionAdded(String substitutedUser, Substitution substitution) {
        // do nothing
    }

    public List<ProcessType> filterProcesses(String currentUser, List<ProcessType> availableTypes) {
        // Hands back the same list it was given, so no process type is filtered out.
        return availableTypes;
    }

    public boolean shouldAssign(String substituteName, String processAssignmentId) {
        return true;
    }
    
    public List<User> getSubstitutes(String currentUser, String processDefId) {
    	// Returns null rather than an empty list, so callers of this default must handle a null
    	// result.
    	return null;
    }

    /**
     * Lowest precedence sorts this default after any hook with a smaller order value wherever
     * Ordered sorting is applied.
     */
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }

}
