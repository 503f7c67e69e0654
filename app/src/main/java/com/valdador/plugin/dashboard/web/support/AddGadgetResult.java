package com.valdador.plugin.dashboard.web.support;

import com.valdador.plugin.dashboard.web.support.dto.GadgetDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The gadget an append put on a dashboard.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AddGadgetResult {

    private boolean success;

    private GadgetDto gadget;
}
