/*
 * Manages the header fields of a process through its DAO, matching fields by header type within
 * one process definition. Writes run in transactions and reads in read-only ones. The list of
 * offered types is computed from the enum alone.
 */
package com.valdador.pwfl.administration.processHeaderField;

import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The header fields a process shows, in order, each of a supported type. Saving a list stores new
 * fields, moves the kept ones and deletes those left out.
 */
@Service
public class ProcessHeaderFieldServiceImpl extends EditableServiceImpl<ProcessHeaderField, Long, ProcessHeaderFieldDao>
		implements ProcessHeaderFieldService {

	@Autowired
	public ProcessHeaderFieldServiceImpl(ProcessHeaderFieldDao dao) {
		this.dao = dao;
	}

	@Override
	public List<ProcessHeaderFieldType> getProcessHeaderFieldTypes() {
		// Unsupported types are filtered out; the rest keep enum declaration order, and types
		// already in use stay in the list.
		return Arrays.stream(ProcessHeaderFieldType.values()).filter(ProcessHeaderFieldType::isSupported).collect(Collectors.toList());
	}

	@Override
	@Transactional
	public void saveProcessHeaderField(ProcessHeaderField processHeaderField) {
		Optional<ProcessHeaderField> stored = dao.getProcessHeaderField(processHeaderField.getProcessDefId(), processHeaderField.getType());
		if (stored.isPresent()) {
			// An existing row of that type keeps its id and only takes the new position.
			stored.get().setPosition(processHeaderField.getPosition());
		} else {
			dao.save(processHeaderField);
		}
	}

	@Override
	@Transactional
	public DefaultProcessHeaderFieldsStatus saveProcessHeaderFields(List<ProcessHeaderField> processHeaderFields, String processDefId) {
		DefaultProcessHeaderFieldsStatus status = new DefaultProcessHeaderFieldsStatus();
		status.setSavedFields(new ArrayList<>());
		status.setUpdatedFields(new ArrayList<>());
		status.setDeletedFields(new ArrayList<>());
		List<ProcessHeaderField> stored = dao.getProcessHeaderFields(processDefId);
		for (ProcessHeaderField field : processHeaderFields) {
			// Types are enum constants, so == compares them. Example: stored types A and B and
			// given B and C, B is updated, C is saved for this process, and A is deleted below.
			Optional<ProcessHeaderField> same = stored.stream().filter(s -> s.getType() == field.getType()).findFirst();
			if (same.isPresent()) {
				same.get().setPosition(field.getPosition());
				status.getUpdatedFields().add(same.get());
			} else {
				// The process id parameter replaces whatever the new field carried.
				field.setProcessDefId(processDefId);
				dao.save(field);
				status.getSavedFields().add(field);
			}
		}
		for (ProcessHeaderField field : stored) {
			if (processHeaderFields.stream().noneMatch(f -> f.getType() == field.getType())) {
				dao.delete(field);
				status.getDeletedFields().add(field);
			}
		}
		return status;
	}

	@Override
	@Transactional(readOnly = true)
	public List<ProcessHeaderField> getProcessHeaderFields(String processDefId) {
		return dao.getProcessHeaderFields(processDefId);
	}
}
