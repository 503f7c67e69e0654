package com.valdador.pwfl.client.pz;

import java.util.List;

/**
 * Dostarcza listę PZ
 * 
 *
 */
public interface PZBuilder {
	/**
	 * Both order savers read their rows here, and DeliverOrderSaver calls it again in saveInDB.
	 */
	public List<PZ> getPz();
}
