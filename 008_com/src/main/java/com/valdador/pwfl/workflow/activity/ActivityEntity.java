/*
 * Workflow activity entity that keeps raw values from storage alongside derived ones used by
 * callers. Names and descriptions are translated lazily from the XPDL package on first read and
 * cached, which first needs the process definition; that comes from the loaded process or, failing
 * that, from the process service by process id. The activity state is held twice, as the stored
 * ActivityStateEntity and as the ActivityState value, and each setter fills the other. The
 * epoch-millisecond timestamp setters also fill the matching Date fields.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessEntity;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.Hibernate;

public class ActivityEntity implements Activity {

	private String activityId;
	private String activityDefinitionId;
	private String rawName;
	private String translatedName;
	private String rawDescription;
	private String translatedDescription;
	private Long objectId;
	private ActivityStateEntity activityState;
	private ActivityState state;
	private Set<ActivityAssignment> assignments;
	private ProcessEntity process;
	private ProcessDefinition processDefinition;
	private Set<ActivityDocument> documents;
	private Long lAcceptedTime;
	private Long lActivatedTime;
	private Long lLastStateTime;
	private Long lLimitTime;
	private Date startedTime;
	private Date createdTime;
	private Date lastStateTime;
	private String resourceId;
	/**
	 * Lombok generates the public accessors for this field and for performer.
	 */
	@Getter
	@Setter
	private Long objectVersion;
	@Getter
	@Setter
	private String performer;
	private String processId;

	public void setStartedTime(Date startedTime) {
		this.startedTime = startedTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public void setLastStateTime(Date lastStateTime) {
		this.lastStateTime = lastStateTime;
	}

	@Override
	public ProcessEntity getProcess() {
		return process;
	}

	@Override
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public ActivityStateEntity getActivityState() {
		return activityState;
	}

	public void setActivityState(ActivityStateEntity activityState) {
		this.activityState = activityState;
		if (activityState != null) {
			this.state = ActivityState.getState(activityState.getName());
		}
	}

	@Override
	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * The translated name is cached after the first call, so a later setName, which only changes
	 * rawName, does not change what this returns.
	 */
	@Override
	public String getName() {
		if (translatedName == null) {
			translatedName = translateName();
		}
		return translatedName;
	}

	private String translateName() {
		initializeProcessDefinition();
		return PackageTranslationHelper.getActivityName(processDefinition.getPackageId(),
				processDefinition.getProcessDefinitionId(), activityDefinitionId);
	}

	/**
	 * Loads lazily only once, while processDefinition is still null. A process that is still an
	 * uninitialised Hibernate proxy is skipped, and a definition that is null or uninitialised is
	 * replaced by one fetched through the process service with "processDefinition" passed as the
	 * second argument; that path needs processId to be set.
	 */
	private void initializeProcessDefinition() {
		if (processDefinition == null) {
			if (process != null && Hibernate.isInitialized(process)) {
				processDefinition = process.getProcessDefinition();
			}
			if (processDefinition == null || !Hibernate.isInitialized(processDefinition)) {
				processDefinition = ServiceFactory.getProcessService().getProcess(processId, "processDefinition")
						.getProcessDefinition();
			}
		}
	}

	/**
	 * Sets only the raw value; the translated name returned by getName is unaffected.
	 */
	public void setName(String name) {
		this.rawName = name;
	}

	@Override
	public String getRawName() {
		return rawName;
	}

	private void setRawName(String rawName) {
		this.rawName = rawName;
	}

	@Override
	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public void setProcess(ProcessEntity process) {
		this.process = process;
	}

	@Override
	public String getDescription() {
		if (translatedDescription == null) {
			translatedDescription = translateDescription();
		}
		return translatedDescription;
	}

	private String translateDescription() {
		initializeProcessDefinition();
		return PackageTranslationHelper.getActivityDescription(processDefinition.getPackageId(),
				processDefinition.getProcessDefinitionId(), activityDefinitionId);
	}

	public void setDescription(String description) {
		this.rawDescription = description;
	}

	@Override
	public String getRawDescription() {
		return rawDescription;
	}

	private void setRawDescription(String rawDescription) {
		this.rawDescription = rawDescription;
	}

	@Override
	public String getActivityDefinitionId() {
		return activityDefinitionId;
	}

	public void setActivityDefinitionId(String activityDefinitionId) {
		this.activityDefinitionId = activityDefinitionId;
	}

	private Long getlAcceptedTime() {
		return lAcceptedTime;
	}

	/**
	 * Unboxing a null argument here throws NullPointerException, so a value must be present;
	 * setlActivatedTime and setlLastStateTime behave the same way.
	 */
	private void setlAcceptedTime(Long lAcceptedTime) {
		this.lAcceptedTime = lAcceptedTime;
		this.startedTime = new Date(lAcceptedTime);
	}

	private Long getlActivatedTime() {
		return lActivatedTime;
	}

	private void setlActivatedTime(Long lActivatedTime) {
		this.lActivatedTime = lActivatedTime;
		this.createdTime = new Date(lActivatedTime);
	}

	private Long getlLastStateTime() {
		return lLastStateTime;
	}

	private void setlLastStateTime(Long lLastStateTime) {
		this.lLastStateTime = lLastStateTime;
		this.lastStateTime = new Date(lLastStateTime);
	}

	private Long getlLimitTime() {
		return lLimitTime;
	}

	private void setlLimitTime(Long lLimitTime) {
		this.lLimitTime = lLimitTime;
	}

	@Override
	public Date getStartedTime() {
		return startedTime;
	}

	/**
	 * Prefers the millisecond field, building a new Date each call; when it is null, falls back to
	 * createdTime, which may itself be null.
	 */
	@Override
	public Date getActivatedTime() {
		if (Objects.isNull(lActivatedTime)) {
			return Objects.nonNull(createdTime) ? createdTime : null;
		}
		return new Date(lActivatedTime);
	}

	@Override
	public Date getCreatedTime() {
		return createdTime;
	}

	@Override
	public Date getLastStateTime() {
		return lastStateTime;
	}

	@Override
	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public Set<ActivityAssignment> getAssignments() {
		return assignments;
	}

	public void setAssignments(Set<ActivityAssignment> assignments) {
		this.assignments = assignments;
	}

	public Set<ActivityDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(Set<ActivityDocument> documents) {
		this.documents = documents;
	}

	/**
	 * Returns whatever ActivityState.isOpen gives for the cached state value, so it depends on the
	 * state having been set through either state setter.
	 */
	@Override
	public boolean isOpen() {
		return ActivityState.isOpen(getState());
	}

	@Override
	public ActivityState getState() {
		return state;
	}

	/**
	 * Looks up the ActivityStateEntity whose name equals the Shark state name for this value,
	 * keeping both state fields in step; each call goes through the custom service.
	 */
	public void setState(ActivityState state) {
		this.state = state;
		CustomService<ActivityStateEntity, Long> cs = ServiceFactory.getCustomService(ActivityStateEntity.class,
				Long.class);
		this.activityState = cs.getByField("name", ActivityState.getSharkState(state));
	}
}
