/*
 * Stores the ordered field lists of processes and activities through the process field DAO,
 * matching fields by variable id within one process and activity. Each write runs in a
 * transaction, and each read runs in a read-only one.
 */
package com.valdador.pwfl.administration.processField;

import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The variables a process (or one of its activities) shows as its fields, in order. Saving a list
 * stores new fields, moves the kept ones and deletes those left out.
 */
@Service
public class ProcessFieldServiceImpl extends EditableServiceImpl<ProcessField, Long, ProcessFieldDao> implements ProcessFieldService {

	@Autowired
	public ProcessFieldServiceImpl(ProcessFieldDao dao) {
		// The dao field comes from EditableServiceImpl and is set here through constructor
		// injection.
		this.dao = dao;
	}

	@Override
	@Transactional
	public void saveProcessField(ProcessField processField) {
		Optional<ProcessField> stored = dao.getProcessField(processField.getProcessDefId(), processField.getActivityDefId(), processField.getVariableId());
		if (stored.isPresent()) {
			// An existing row keeps its id and only takes the new position; no save call follows
			// for it.
			stored.get().setPosition(processField.getPosition());
		} else {
			dao.save(processField);
		}
	}

	@Override
	@Transactional
	public DefaultProcessFieldsStatus saveProcessFields(List<ProcessField> processFields, String processDefId, String activityDefId) {
		DefaultProcessFieldsStatus status = new DefaultProcessFieldsStatus();
		status.setSavedFields(new ArrayList<>());
		status.setUpdatedFields(new ArrayList<>());
		status.setDeletedFields(new ArrayList<>());
		List<ProcessField> stored = dao.getProcessFields(processDefId, activityDefId);
		for (ProcessField field : processFields) {
			// Objects.equals lets two null variable ids match. Example: stored a, b and given b,
			// c, field b is updated, c is saved with this process and activity, and a is deleted
			// by the loop below.
			Optional<ProcessField> same = stored.stream().filter(s -> Objects.equals(s.getVariableId(), field.getVariableId())).findFirst();
			if (same.isPresent()) {
				same.get().setPosition(field.getPosition());
				status.getUpdatedFields().add(same.get());
			} else {
				// The given process and activity ids replace whatever the new field carried.
				field.setProcessDefId(processDefId);
				field.setActivityDefId(activityDefId);
				dao.save(field);
				status.getSavedFields().add(field);
			}
		}
		for (ProcessField field : stored) {
			if (processFields.stream().noneMatch(f -> Objects.equals(f.getVariableId(), field.getVariableId()))) {
				dao.delete(field);
				status.getDeletedFields().add(field);
			}
		}
		return status;
	}

	@Override
	@Transactional(readOnly = true)
	public List<ProcessField> getProcessFields(String processDefId, String activityDefId) {
		return dao.getProcessFields(processDefId, activityDefId);
	}

	/**
	 * The activity's own fields, or the process's when the activity has none.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<ProcessField> getProcessFieldsForActivity(String processDefId, String activityDefId) {
		List<ProcessField> fields = dao.getProcessFields(processDefId, activityDefId);
		// The fallback applies only to a named activity; with a null activity an empty list is
		// returned as is.
		return fields.isEmpty() && activityDefId != null ? dao.getProcessFields(processDefId, null) : fields;
	}
}
