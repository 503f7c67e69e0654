/*
 * Holds one stored process instance behind the Process interface. Name and description are
 * translated lazily and cached, and each translation first makes sure the process definition is
 * loaded, fetching it by processId through the process service when needed. Index values sit in an
 * in-memory list that getIndex and getIndexValue refuse to read until setIndexLoaded(true) has
 * been called. Setting the state entity also derives the ProcessState value from its name.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Transient;

import org.hibernate.Hibernate;

/**
 * Implementacja interfejsu Process przechowywanego w bazie wCorex
 */
public class ProcessEntity implements Process {

	/**
	 * Join names passed as varargs to process lookups; JOIN_PROCESS_DEFINITION is what
	 * initializeProcessDefinition requests when reloading.
	 */
	public static final String JOIN_ACTIVITIES = "activities";
	public static final String JOIN_PROCESS_DEFINITION = "processDefinition";
	private String processId;
	/**
	 * Cache for getName; null means not yet translated, so once it is filled a later setRawName
	 * does not change the returned name.
	 */
	private String translatedName;
	private String rawName;
	/**
	 * Guard for index reads; it stays false until a caller sets it, regardless of what the indexes
	 * list holds.
	 */
	private boolean indexLoaded;
	private Long objectId;
	private String translatedDescription;
	private String rawDescription;
	private ProcessStateEntity processState;
	/**
	 * Kept in step with processState only through setProcessState; setState changes this value
	 * alone.
	 */
	private ProcessState state;
	private ProcessDefinition processDefinition;
	private Set<ActivityEntity> activities;
	/**
	 * Starts as an empty list so addIndex works on a freshly constructed entity; setIndexes
	 * replaces the list outright.
	 */
	private List<IndexInfo> indexes = new ArrayList<IndexInfo>();
	private Date createdTime;
	private Date startedTime;
	private Date lastStateTime;
	private Date limitTime;
	private Long objectVersion;
	private String resourceRequesterId;
	private String activityRequesterId;
	private String activityRequesterProcessId;

	@Override
	public String getProcessId() {
		return this.processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * Zwraca przetłumaczoną nazwę procesu
	 * 
	 */
	@Override
	@Transient
	public String getName() {
		// Translation runs only while the cache is null, so the definition lookup happens at most
		// once per successful translation.
		if (translatedName == null)
			translatedName = translateName(getRawName());
		return translatedName;
	}

	private String translateName(String rawName) {
		// Translation needs the package id and definition id, so the definition must be usable
		// first.
		initializeProcessDefinition();
		return PackageTranslationHelper.getProcessName(processDefinition.getPackageId(),
				processDefinition.getProcessDefinitionId(), rawName);
	}

	private void initializeProcessDefinition() {
		// A definition that is null or an unloaded Hibernate proxy is replaced by one fetched
		// through the service, which requires processId to be set.
		if (processDefinition == null || !Hibernate.isInitialized(processDefinition)) {
			processDefinition = ServiceFactory.getProcessService()
					.getProcess(this.processId, JOIN_PROCESS_DEFINITION).getProcessDefinition();
		}
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	@Override
	public String getDescription() {
		// Unlike the name, the description is translated from the definition ids alone;
		// rawDescription is not passed in.
		if (translatedDescription == null)
			translatedDescription = translateDescription();
		return translatedDescription;
	}

	/**
	 * Stores only the raw text; getDescription still returns the translated value and keeps any
	 * cached translation.
	 */
	public void setDescription(String description) {
		rawDescription = description;
	}

	private String translateDescription() {
		initializeProcessDefinition();
		return PackageTranslationHelper.getProcessDescription(processDefinition.getPackageId(),
				processDefinition.getProcessDefinitionId());
	}

	public String getRawDescription() {
		return rawDescription;
	}

	@SuppressWarnings("unused")
	private void setRawDescription(String description) {
		rawDescription = description;
	}

	public ProcessStateEntity getProcessState() {
		return processState;
	}

	public void setProcessState(ProcessStateEntity processState) {
		this.processState = processState;
		// A null entity leaves the previous state value in place; otherwise the state is looked up
		// by the entity's name.
		if (processState != null)
			this.state = ProcessState.getState(processState.getName());
	}

	@Override
	public ProcessState getState() {
		return this.state;
	}

	public void setState(ProcessState state) {
		this.state = state;
	}

	@Override
	public ProcessDefinition getProcessDefinition() {
		return this.processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	public Set<ActivityEntity> getActivities() {
		return this.activities;
	}

	public void setActivities(Set<ActivityEntity> activities) {
		this.activities = activities;
	}

	/**
	 * Sets only the id; the definition, state and times stay null and indexes is an empty list.
	 */
	public ProcessEntity(String id) {
		this.processId = id;
	}

	public ProcessEntity() {
		super();
	}

	@Transient
	public List<IndexInfo> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<IndexInfo> indexes) {
		this.indexes = indexes;
	}

	/**
	 * No duplicate check; if two entries share an id, getIndex returns the first one added.
	 */
	public void addIndex(IndexInfo indexInfo) {
		this.indexes.add(indexInfo);
	}

	@Override
	public IndexInfo getIndex(String id) {
		checkIndexLoaded();
		// Linear scan in list order; the first entry whose id equals the argument wins, and null
		// is returned when none matches.
		for (IndexInfo ii : indexes) {
			if (ii.getId().equals(id))
				return ii;
		}
		return null;
	}

	@Override
	public Object getIndexValue(String id) {
		checkIndexLoaded();
		IndexInfo ii = getIndex(id);
		// A missing index is an error here rather than a null result, e.g. asking for "amount"
		// when no entry has that id throws with that id in the message.
		if (ii == null)
			throw new NullPointerException("Nie znaleziono indeksu o id: " + id);
		return ii.getValue();
	}

	private void checkIndexLoaded() {
		// For processId "P1" with indexLoaded false, any index read fails with an
		// IllegalStateException naming P1.
		if (!indexLoaded)
			throw new IllegalStateException("Indeksy dla procesu: " + this.processId + " nie są załadowane");
	}

	public String getRawName() {
		return rawName;
	}

	public void setRawName(String rawName) {
		this.rawName = rawName;
	}

	@Override
	@Transient
	public boolean isIndexLoaded() {
		return indexLoaded;
	}

	/**
	 * Callers must set this to true after filling the indexes, or every index read fails.
	 */
	public void setIndexLoaded(boolean indexLoaded) {
		this.indexLoaded = indexLoaded;
	}

	@Override
	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	@Override
	public Date getStartedTime() {
		return startedTime;
	}

	public void setStartedTime(Date startedTime) {
		this.startedTime = startedTime;
	}

	@Override
	public Date getLastStateTime() {
		return lastStateTime;
	}

	public void setLastStateTime(Date lastStateTime) {
		this.lastStateTime = lastStateTime;
	}

	@Override
	public Date getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(Date limitTime) {
		this.limitTime = limitTime;
	}

	@Override
	public Long getObjectVersion() {
		return objectVersion;
	}

	public void setObjectVersion(Long objectVersion) {
		this.objectVersion = objectVersion;
	}

	@Override
	public String getResourceRequesterId() {
		return resourceRequesterId;
	}

	public void setResourceRequesterId(String resourceRequesterId) {
		this.resourceRequesterId = resourceRequesterId;
	}

	@Override
	public String getActivityRequesterId() {
		return activityRequesterId;
	}

	public void setActivityRequesterId(String activityRequesterId) {
		this.activityRequesterId = activityRequesterId;
	}

	@Override
	public String getActivityRequesterProcessId() {
		return activityRequesterProcessId;
	}

	public void setActivityRequesterProcessId(String activityRequesterProcessId) {
		this.activityRequesterProcessId = activityRequesterProcessId;
	}
}
