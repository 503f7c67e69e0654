/*
 * Holds a splitter component's settings: whether it can collapse, which neighbour it collapses,
 * and a nested tracker that carries the drag tolerance. The collapse target is stored as the
 * enum's name and turned back into a CollapseTarget on each read.
 */
package com.valdador.pwfl.form.component.splitter;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.enumeration.CollapseTarget;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

public class Splitter extends Component {

	/**
	 * Kept as the CollapseTarget name string; the typed getter and setter below convert in both
	 * directions.
	 */
	private String collapseTarget;

	public CollapseTarget getCollapseTarget() {
		return CollapseTarget.getByName(collapseTarget);
	}

	/**
	 * A null argument is ignored, so a target that is already set stays in place rather than being
	 * cleared.
	 */
	public void setCollapseTarget(CollapseTarget collapseTarget) {
		if (collapseTarget != null) {
			this.collapseTarget = collapseTarget.getName();
		}
	}

	@Getter
	@Setter
	private Boolean collapsible;

	private Tracker tracker = new Tracker();

	public Splitter() {
		super("splitter");
	}

	/**
	 * The tolerance lives only in the nested tracker; the splitter has no tolerance field of its
	 * own.
	 */
	public void setTolerance(Integer tolerance) {
		tracker.setTolerance(tolerance);
	}

	@Data
	class Tracker {

		private Integer tolerance;

	}

}
