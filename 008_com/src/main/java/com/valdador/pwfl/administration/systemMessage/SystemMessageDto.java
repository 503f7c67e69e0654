/*
 * Carries only a message's id, text and type, without dates, groups or read records; the service
 * returns it per user.
 */
package com.valdador.pwfl.administration.systemMessage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SystemMessageDto {

    private Long id;

    private String message;

    private SystemMessageType messageType;
}
