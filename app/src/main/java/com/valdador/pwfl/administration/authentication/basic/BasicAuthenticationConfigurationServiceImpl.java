package com.valdador.pwfl.administration.authentication.basic;

import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BasicAuthenticationConfigurationServiceImpl
		extends EditableServiceImpl<BasicAuthenticationConfiguration, String, BasicAuthenticationConfigurationDao>
		implements BasicAuthenticationConfigurationService {

	@Autowired
	public BasicAuthenticationConfigurationServiceImpl(BasicAuthenticationConfigurationDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public List<BasicAuthenticationConfiguration> getAll(Sorter sorter) {
		return dao.getAll(sorter);
	}
}
