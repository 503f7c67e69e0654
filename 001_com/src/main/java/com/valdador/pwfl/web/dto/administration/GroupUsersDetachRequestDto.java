/*
 * Request body naming one group and the users to be detached from it; Lombok supplies accessors, a
 * builder and both constructors.
 */
package com.valdador.pwfl.web.dto.administration;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GroupUsersDetachRequestDto {

	private Long groupId;
	private List<Long> userIds;
	
}
