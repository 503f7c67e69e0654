/*
 * A column component whose type string is fixed to removecommentcolumn.
 */
package com.valdador.pwfl.form.component.comments;

import com.valdador.pwfl.form.component.column.Column;

public class RemoveCommentColumn extends Column {

	public RemoveCommentColumn() {
		super("removecommentcolumn");
	}

}
