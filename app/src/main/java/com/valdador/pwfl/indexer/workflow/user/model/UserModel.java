package com.valdador.pwfl.indexer.workflow.user.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user of an indexed activity, by id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserModel {

	private Long userId;
}
