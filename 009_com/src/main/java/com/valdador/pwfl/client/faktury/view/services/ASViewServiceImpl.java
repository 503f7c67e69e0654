/*
 * Spring service that receives an ASViewDao by setter injection and forwards the three-field
 * lookup to it inside a transaction.
 */
package com.valdador.pwfl.client.faktury.view.services;

import com.valdador.pwfl.client.faktury.view.model.ASViewModel;
import com.valdador.pwfl.client.faktury.view.repositories.ASViewDao;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("asViewService")
public class ASViewServiceImpl extends EditableServiceImpl<ASViewModel, Long, ASViewDao> 
															implements ASViewService{

	/**
	 * Injection stores the DAO in the inherited dao field, which get uses, so this must have run
	 * before get is called.
	 */
	@Autowired
	public void setDao(ASViewDao dao) {
		this.dao = dao;
	}
	
	@Override
	@Transactional
	public ASViewModel get(String idDokumentuZakupu, Timestamp dataICzasRejestracji, String status) {
		return dao.get(idDokumentuZakupu, dataICzasRejestracji, status);
	}

}
