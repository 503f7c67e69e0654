/*
 * Holds one substitution rule: a substitute user acting for a substituted user, optionally
 * narrowed to a process definition and a role, over a time window. Dates are kept as
 * epoch-millisecond Longs and converted to and from Joda LocalDateTime in the default time zone by
 * the date accessors. Equality and hashing use every field except id.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.joda.time.LocalDateTime;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class Substitution {
	
    /**
     * These values equal the names of the role, substituted and substitute fields.
     */
    public static final String JOIN_ROLE = "role"; 
    public static final String JOIN_SUBSTITUTED = "substituted";
    public static final String JOIN_SUBSTITUTE = "substitute";

    private Long id;
    private String processDefId;
    private Role role;
    private User substituted;
    private User substitute;
    /**
     * Null means no bound is stored, and the matching LocalDateTime getter then returns null.
     */
    private Long lStartDate;
    private Long lFinishDate;
       
    public LocalDateTime getStartDate() {
    	if(lStartDate != null) {
    		return new LocalDateTime(lStartDate);
    	}
    	return null;
    }
    
    public void setStartDate(LocalDateTime startDate) {
    	if(startDate != null) {
    		lStartDate = startDate.toDateTime().getMillis();
    	} else {
    		lStartDate = null;
    	}
    }
    
    private Long getlStartDate() {
    	return this.lStartDate;
    }
    
    private void setlStartDate(Long lStartDate) {
    	this.lStartDate = lStartDate;
    }
    
    public LocalDateTime getFinishDate() {
    	if(lFinishDate != null) {
    		return new LocalDateTime(lFinishDate);
    	}
    	return null;
    }
    
    public void setFinishDate(LocalDateTime finishDate) {
    	setFinishDate(finishDate, true);
    }
    
    /**
     * With endOfDay set, the time moves to 23:59:59.999 of the same day before conversion, so a
     * finish given at 08:00 is stored as that day's last millisecond. Pass false to keep the given
     * time. The Lombok builder and all-args constructor set lFinishDate directly and skip this
     * step.
     */
    public void setFinishDate(LocalDateTime finishDate, boolean endOfDay) {
    	if(finishDate != null) {
    		if(endOfDay) {
    			finishDate = finishDate.withTime(23, 59, 59, 999);
    		}
    		lFinishDate = finishDate.toDateTime().getMillis();
    	} else {
    		lFinishDate = null;
    	}
    }
    
    private Long getlFinishDate() {
    	return this.lFinishDate;
    }
    
    private void setlFinishDate(Long lFinishDate) {
    	this.lFinishDate = lFinishDate;
    }

    /**
     * Because id is left out, two substitutions with the same scope and window are equal even when
     * stored under different ids.
     */
    @Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		Substitution that = (Substitution) o;
		return Objects.equals(processDefId, that.processDefId) && Objects.equals(role, that.role) && Objects
				.equals(substituted, that.substituted) && Objects.equals(substitute, that.substitute) && Objects
				.equals(lStartDate, that.lStartDate) && Objects.equals(lFinishDate, that.lFinishDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(processDefId, role, substituted, substitute, lStartDate, lFinishDate);
	}
}
