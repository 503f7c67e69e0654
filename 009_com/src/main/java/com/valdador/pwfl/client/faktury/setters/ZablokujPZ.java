/*
 * Builds a PzInvoiceService for the current process id and calls its blockPZ method. The process
 * context comes back unchanged, so the effect happens only through that service.
 */
package com.valdador.pwfl.client.faktury.setters;

import com.valdador.pwfl.client.pz.PzInvoiceService;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

@Setter(description = "Blokuje zapotrzebowania faktury")
public class ZablokujPZ implements VariablesSetter {

	@Override
	public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {
		Map<String, Object> context = acceptanceActivityForm.getProcessContext();
		String processId = acceptanceActivityForm.getProcessId();
		// A fresh service is created for every invocation and keeps no state between calls.
		PzInvoiceService service = new PzInvoiceService(processId);
		service.blockPZ();
		return context;
	}
}
