/*
 * Holds the fields of a new system message and turns them into an ordered map of audit parameters.
 * Lombok generates the builder, accessors and both constructors, and getAuditParams reads the
 * current field values on each call.
 */
package com.valdador.pwfl.web.dto.administration.systemMessages;

import com.valdador.pwfl.administration.systemMessage.SystemMessageType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AddSystemMessageDto {
    private String message;
    private SystemMessageType messageType;
    private Date startDate;
    private Date finishDate;
    private String groupId;
    private boolean enabled;
    private boolean afterLogin;

    /**
     * The LinkedHashMap keeps keys in insertion order. Null text or dates become empty strings,
     * and the two flags are stored as Booleans.
     */
    public Map<String, Object> getAuditParams(){
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. Dates are rendered in the JVM's default time zone.
        final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("SYSTEM_MESSAGE", Objects.toString(message, ""));
        params.put("SYSTEM_MESSAGE_START_DATE", startDate!=null ? dateTimeFormatter.format(startDate) : "");
        params.put("SYSTEM_MESSAGE_FINISH_DATE", finishDate!=null ? dateTimeFormatter.format(finishDate) : "");
        params.put("SYSTEM_MESSAGE_GROUP", Objects.toString(groupId, ""));
        params.put("SYSTEM_MESSAGE_ENABLED", enabled);
        params.put("SYSTEM_MESSAGE_AFTER_LOGIN", afterLogin);
        return params;
    }
}
