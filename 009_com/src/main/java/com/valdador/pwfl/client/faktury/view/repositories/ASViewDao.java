/*
 * Declares DAO access to ASViewModel records keyed by Long, adding a lookup by idDokumentuZakupu,
 * dataICzasRejestracji and status.
 */
package com.valdador.pwfl.client.faktury.view.repositories;

import com.valdador.pwfl.client.faktury.view.model.ASViewModel;
import com.valdador.pwfl.support.EditableDao;

import java.sql.Timestamp;

public interface ASViewDao extends EditableDao<ASViewModel, Long> {

	public ASViewModel get(String idDokumentuZakupu, Timestamp dataICzasRejestracji, String status);
}
