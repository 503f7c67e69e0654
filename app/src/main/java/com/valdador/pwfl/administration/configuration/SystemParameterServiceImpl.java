/*
 * Stores system parameters through the dao, finding them by key. create and delete look the key up
 * first and throw on a duplicate or a missing one; update and updateValue notify
 * SystemParameter.changed with the key, and updateComboValues swaps the whole combo list.
 * getParameterFromCache reads the stored parameter on each call through getParameter and wraps it
 * in a DTO.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.administration.configuration.exception.SystemParameterAlreadyExists;
import com.valdador.pwfl.administration.configuration.exception.SystemParameterNotExists;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps system parameters, one per key, each in the category of its category key. updateValue
 * takes the new value as its text, as the parameter import passes it, and says whether the stored
 * value changed.
 */
@Service
public class SystemParameterServiceImpl implements SystemParameterService {

	@Autowired
	private SystemParamterDao dao;

	@Autowired
	private SystemParameterFinder finder;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void create(SystemParameter systemParameter) throws SystemParameterAlreadyExists {
		// The key check comes before the category lookup, so a duplicate is rejected before
		// anything is changed.
		if (getParameter(systemParameter.getKey()) != null) {
			throw new SystemParameterAlreadyExists(systemParameter.getKey());
		}
		// A stored category of the same key is used; a new one is saved with the parameter.
		Category category = systemParameter.getCategory();
		Category stored = category != null ? finder.findCategory(category.getKey()) : null;
		if (stored != null) {
			systemParameter.setCategory(stored);
		}
		dao.save(systemParameter);
	}

	@Override
	@Transactional
	public void update(SystemParameter parameter) {
		dao.merge(parameter);
		// Notifies on every merge, even when nothing differs, unlike updateValue.
		SystemParameter.changed(parameter.getKey());
	}

	@Override
	@Transactional
	public boolean updateComboValues(SystemParameter systemParameter, List<ComboValue> comboValues) {
		SystemParameter stored = dao.get(systemParameter.getId());
		List<String> oldValues = stored.getComboValues().stream().map(ComboValue::getValue).toList();
		List<String> newValues = comboValues.stream().map(ComboValue::getValue).toList();
		// Lists are compared in order, e.g. old a, b and new b, a differ and are replaced; equal
		// lists leave the stored ones untouched and return false.
		if (oldValues.equals(newValues)) {
			return false;
		}
		stored.getComboValues().clear();
		for (String value : newValues) {
			// New ComboValue objects owned by the stored parameter are added, and the passed ones
			// are only read for their values; no changed notification is sent here.
			stored.getComboValues().add(new ComboValue(stored, value));
		}
		return true;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(String name) throws SystemParameterNotExists {
		SystemParameter parameter = getParameter(name);
		if (parameter == null) {
			throw new SystemParameterNotExists(name);
		}
		dao.delete(parameter);
	}

	@Override
	@Transactional(readOnly = true)
	public SystemParameter getParameter(String name) {
		return dao.getByField("key", name);
	}

	@Override
	@Transactional(readOnly = true)
	public SystemParameterDto getParameterFromCache(String name) {
		SystemParameter parameter = getParameter(name);
		return parameter != null ? new SystemParameterDto(parameter) : null;
	}

	@Override
	@Transactional
	public boolean updateValue(String value, SystemParameter parameter) {
		SystemParameter stored = dao.get(parameter.getId());
		Object oldValue = stored.getValue();
		stored.setValue(value);
		// Compared after setting, through getValue, so the old and new values are read the same
		// way; unchanged text gives false and no notification.
		boolean changed = !Objects.equals(oldValue, stored.getValue());
		if (changed) {
			SystemParameter.changed(stored.getKey());
		}
		return changed;
	}
}
