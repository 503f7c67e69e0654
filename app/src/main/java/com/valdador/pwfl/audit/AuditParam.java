package com.valdador.pwfl.audit;

import lombok.Getter;
import lombok.Setter;

/**
 * One parameter of an audit as its details show it: the name it was logged under, the message key
 * of that name and the formatted value.
 */
@Getter
@Setter
public class AuditParam {

	private String paramName;
	private String paramNameToTranslate;
	private String paramValue;
}
