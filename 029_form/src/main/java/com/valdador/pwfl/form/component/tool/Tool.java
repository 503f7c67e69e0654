/*
 * Describes a tool component with a tooltip and a type. The type is kept as the ToolType name
 * string and converted back on each read.
 */
package com.valdador.pwfl.form.component.tool;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.enumeration.ToolType;

import lombok.Getter;
import lombok.Setter;

public class Tool extends Component {

	@Getter
	@Setter
	private String tooltip;

	private String type;

	public ToolType getType() {
		return ToolType.getByName(type);
	}

	/**
	 * Null is ignored, so any earlier type stays.
	 */
	public void setType(ToolType toolType) {
		if (toolType != null) {
			this.type = toolType.getName();
		}
	}

	/**
	 * Default tools are 20 by 20. The protected constructor, used for other xtypes, sets no size.
	 */
	public Tool() {
		super("tool");
		setHeight(20);
		setWidth(20);
	}

	protected Tool(String xtype) {
		super(xtype);
	}

}
