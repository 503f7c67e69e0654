/*
 * A JPA entity, stored in pm_delegatedactivities with a sequence-generated id, records that userId
 * hands the activity activityId to delegatedUser, with transferType saying how. The deprecated
 * inactive flag is kept alongside it. The boolean constructor and setInactive map true to
 * DEACTIVATION and false to SUBSTITUTION, setTransferType writes the flag back, and getInactive
 * reads only transferType. Because @Id sits on a getter, mapping uses the property accessors
 * rather than the fields.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.assignment.TransferType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Zastępstwa użytkownika na aktywności stanowiskowej.
 */
@Entity
@Table(name = "pm_delegatedactivities")
@SequenceGenerator(name = "pm_delegatedactivities_id_seq", sequenceName = "pm_delegatedactivities_id_seq")
public class DelegatedActivity {

	/**
	 * Identyfikator encji.
	 */
	private Long id;
	private String userId;
	private String activityId;
	private String delegatedUser;
	
	@Deprecated(since = "4.2", forRemoval = true)
	private Boolean inactive;
	/**
	 * The no-argument constructor leaves this null until a setter fills it, while the
	 * three-argument constructor defaults it to SUBSTITUTION.
	 */
	private TransferType transferType;
	
	public DelegatedActivity() {
	}

	/**
	 * Tworzy nowy obiekt definiujący zastępstwo dla użytkownika.
	 * 
	 * @param activityId      Id aktywności, której dotyczy zastępstwo
	 * @param userId          Login użytkownika, który deleguje swoją aktywność
	 * @param delegatedUserId Login użytkownika, który ma przeprowadzić aktywność
	 */
	public DelegatedActivity(String activityId, String userId, String delegatedUserId) {
		this(activityId, userId, delegatedUserId, TransferType.SUBSTITUTION);
	}

	/**
	 * Sets only transferType, so the inactive field stays null here; getInactive never reads that
	 * field.
	 */
	public DelegatedActivity(String activityId, String userId, String delegatedUserId, boolean inactive) {
		this(activityId, userId, delegatedUserId, inactive ? TransferType.DEACTIVATION : TransferType.SUBSTITUTION);
	}

	public DelegatedActivity(String activityId, String userId, String delegatedUserId, TransferType transferType) {
		this.activityId = activityId;
		this.userId = userId;
		this.delegatedUser = delegatedUserId;
		this.transferType = transferType;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_delegatedactivities_id_seq")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDelegatedUser() {
		return delegatedUser;
	}

	public void setDelegatedUser(String dlegatedUser) {
		this.delegatedUser = dlegatedUser;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public Boolean getInactive() {
		// Derived from transferType, so it never returns null, even when the inactive field is
		// unset.
		return this.transferType == TransferType.DEACTIVATION;
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public void setInactive(Boolean inactive) {
		// inactive is unboxed in the ternary, so passing null throws NullPointerException.
		this.inactive = inactive;
		this.transferType = inactive ? TransferType.DEACTIVATION : TransferType.SUBSTITUTION;
	}

	@Enumerated(EnumType.STRING)
	@Column(length = 20, nullable = false)
	public TransferType getTransferType() {
		return transferType;
	}

	public void setTransferType(TransferType transferType) {
		this.transferType = transferType;
		// A null transferType leaves inactive false.
		this.inactive = transferType == TransferType.DEACTIVATION;
	}

	@Override
	public boolean equals(Object obj) {
		// id is ignored, so two rows with the same four values are equal; this side's userId,
		// delegatedUser, activityId and transferType must be non-null, or equals throws
		// NullPointerException.
		if (obj instanceof DelegatedActivity) {
			DelegatedActivity someAssignment = (DelegatedActivity) obj;
			return this.userId.equals(someAssignment.userId) && this.delegatedUser.equals(someAssignment.delegatedUser)
					&& this.activityId.equals(someAssignment.activityId)
					&& this.transferType.equals(someAssignment.transferType);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Built from the same four fields as equals, so equal objects share a hash code;
		// HashCodeBuilder accepts null fields.
		return new HashCodeBuilder().append(this.userId).append(this.delegatedUser).append(this.activityId)
				.append(this.transferType).toHashCode();
	}

}
