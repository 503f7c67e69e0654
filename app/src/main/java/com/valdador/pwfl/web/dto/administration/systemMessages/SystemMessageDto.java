package com.valdador.pwfl.web.dto.administration.systemMessages;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A system message as the administration API reads and writes it: the fields of a new message and
 * its id.
 */
@Getter
@Setter
@NoArgsConstructor
public class SystemMessageDto extends AddSystemMessageDto {

    private Long id;
}
