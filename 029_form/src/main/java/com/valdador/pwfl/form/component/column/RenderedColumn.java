/*
 * Models a column that passes the fixed string "renderedcolumn" to its parent and adds an optional
 * encodeHtml flag, with equality and hashing that fold that flag into the parent's own.
 */
package com.valdador.pwfl.form.component.column;

public class RenderedColumn extends Column {

	/**
	 * May stay null; equals treats two null flags as equal.
	 */
	private Boolean encodeHtml;

	public RenderedColumn() {
		super("renderedcolumn");
	}

	public Boolean getEncodeHtml() {
		return encodeHtml;
	}

	public void setEncodeHtml(final Boolean encodeHtml) {
		this.encodeHtml = encodeHtml;
	}

	@Override
	public String toString() {
		return "RenderedColumn(encodeHtml=" + this.getEncodeHtml() + ")";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof RenderedColumn)) return false;
		final RenderedColumn other = (RenderedColumn) o;
		// Lets a subclass that overrides canEqual refuse a plain RenderedColumn, which keeps
		// equals symmetric.
		if (!other.canEqual((Object) this)) return false;
		if (!super.equals(o)) return false;
		final Object this$encodeHtml = this.getEncodeHtml();
		final Object other$encodeHtml = other.getEncodeHtml();
		if (this$encodeHtml == null ? other$encodeHtml != null : !this$encodeHtml.equals(other$encodeHtml))
			return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof RenderedColumn;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = super.hashCode();
		final Object $encodeHtml = this.getEncodeHtml();
		// For a null flag the result is the parent's hash times 59 plus 43.
		result = result * PRIME + ($encodeHtml == null ? 43 : $encodeHtml.hashCode());
		return result;
	}
}
