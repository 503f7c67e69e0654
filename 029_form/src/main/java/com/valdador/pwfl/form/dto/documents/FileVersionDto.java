/*
 * Holds a file id with its version number, and the from factory takes the id from the version's
 * file and the version from the version itself.
 */
package com.valdador.pwfl.form.dto.documents;

import com.valdador.pwfl.archive.WfFileVersion;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FileVersionDto {

	private Long fileId;
	private int version;

	public static FileVersionDto from(WfFileVersion wfFileVersion) {
		return FileVersionDto.builder().fileId(wfFileVersion.getFile().getId()).version(wfFileVersion.getVersion())
				.build();
	}

}
