/*
 * Data holder for one indexed activity, with Lombok generating accessors, equals, hashCode, a
 * builder and both constructors.
 */
package com.valdador.pwfl.indexer.workflow.activity.model;

import com.valdador.pwfl.indexer.workflow.activitydeadline.model.ActivityDeadline;
import com.valdador.pwfl.indexer.workflow.activityreplacement.mode.ActivityReplacement;
import com.valdador.pwfl.indexer.workflow.user.model.UserModel;
import com.valdador.pwfl.workflow.activity.ActivityState;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The indexed data of an activity: its ids, names and descriptions by language, state, assigned
 * users, deadlines, dates and replacements.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityDetails {

	private String activityId;
	private String activityDefId;
	/**
	 * Localized names keyed by language as the class comment describes; the description map uses
	 * the same keying.
	 */
	private Map<String, String> name;
	private Map<String, String> description;
	private ActivityState state;
	/**
	 * Each assigned user is a UserModel holding only a user id.
	 */
	private List<UserModel> assignments;
	private Long version;
	private List<ActivityDeadline> deadlines;
	private Date activatedDate;
	private Date endDate;
	/**
	 * Replacement entries of the activity, held in their list order.
	 */
	private List<ActivityReplacement> replacements;
}
