package com.valdador.pwfl.workflow.process;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import org.enhydra.dods.DODS;

/**
 * A process definition loaded into the engine: the definition id within its package and version.
 * The row keeps the engine's object id and version columns.
 */
@Getter
@Setter
@Entity
@Table(name = "shkprocessdefinitions")
public class ProcessDefinition {

	@Id
	@Column(name = "oid")
	private Long objectId;

	@Version
	@Column(name = "version")
	private Integer objectVersion;

	@Column(name = "name")
	private String processDefinitionId;

	@Column(name = "packageid")
	private String packageId;

	@Column(name = "processdefinitionversion")
	private Long processDefinitionVersion;

	@Column(name = "processdefinitioncreated")
	private Long processDefinitionCreated;

	@Column(name = "state")
	private Integer state;

	/**
	 * The definition's name is its id within the package.
	 */
	@Transient
	public String getName() {
		return processDefinitionId;
	}

	public ProcessDefinition generateSnapshot() {
		try {
			final ProcessDefinition snapshot = new ProcessDefinition();
			snapshot.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
			snapshot.setProcessDefinitionId(processDefinitionId);
			snapshot.setPackageId(packageId);
			snapshot.setProcessDefinitionVersion(processDefinitionVersion);
			snapshot.setProcessDefinitionCreated(processDefinitionCreated);
			snapshot.setState(state);
			return snapshot;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
