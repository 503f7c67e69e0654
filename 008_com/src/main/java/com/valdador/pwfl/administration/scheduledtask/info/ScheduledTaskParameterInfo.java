/*
 * Holds one task parameter's stored type, stored value, position, id and component flag, plus a
 * separate value that ScheduledTaskContext reads and writes. Only value has a setter; every other
 * field keeps what the constructor gave it.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskParameterException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class ScheduledTaskParameterInfo {

	private Long id;
	private String parameterType;
	private String parameterValue;
	private Integer parameterPosition;
	private String parameterId;
	private boolean isComponent;
	@Setter
	private String value;
	
	/**
	 * Leaves value null; the Lombok all-arguments constructor is the one that also sets value.
	 */
	public ScheduledTaskParameterInfo(Long id, String parameterType, String parameterValue, Integer parameterPosition,
			String parameterId,
			boolean isComponent) {
		this.id = id;
		this.parameterType = parameterType;
		this.parameterValue = parameterValue;
		this.parameterPosition = parameterPosition;
		this.parameterId = parameterId;
		this.isComponent = isComponent;
	}

	/**
	 * Written by hand, so Lombok generates no getter of its own for this field; the id can be read
	 * only for component parameters, and any other parameter throws
	 * ScheduledTaskParameterException.
	 */
	public String getParameterId() {
		if (!isComponent) {
			throw new ScheduledTaskParameterException("Parametr nie należy do zadania które jest komponentem");
		}

		return parameterId;
	}

}
