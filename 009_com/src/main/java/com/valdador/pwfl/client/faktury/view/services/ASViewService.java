/*
 * Declares the service-level ASViewModel operations keyed by Long, plus the same three-field
 * lookup the DAO offers.
 */
package com.valdador.pwfl.client.faktury.view.services;

import com.valdador.pwfl.client.faktury.view.model.ASViewModel;
import com.valdador.pwfl.support.EditableService;

import java.sql.Timestamp;

public interface ASViewService extends EditableService<ASViewModel, Long>{

	public ASViewModel get(String idDokumentuZakupu, Timestamp dataICzasRejestracji, String status);
}
