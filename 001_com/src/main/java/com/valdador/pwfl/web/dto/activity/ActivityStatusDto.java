/*
 * Holds a status entry's type, creation date, acceptance time kept as text, and message; Lombok
 * supplies the builder, constructors and accessors.
 */
package com.valdador.pwfl.web.dto.activity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
public class ActivityStatusDto {

    private String type;
    private Date createDate;
    private String acceptanceTime;
    private String message;

}
