/*
 * Holds an id, an owner id, a share-user id and an isGroup flag kept as text, with Lombok
 * supplying accessors, a builder and constructors; getIsGroupView turns the flag into an HTML
 * icon.
 */
package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class CalendarShareTable {

    private Long id;
    private String ownerId;
    private String shareUserId;
    private String isGroup;

    public CalendarShareTable(String ownerId, String shareUserId, String isGroup) {
        this.ownerId = ownerId;
        this.shareUserId = shareUserId;
        this.isGroup = isGroup;
    }
    
    /**
     * Only the exact, case-sensitive string "true" gives the green check icon; null, "TRUE",
     * "false" or any other text gives the red cross.
     */
    public String getIsGroupView() {
        if(this.isGroup != null && this.isGroup.compareTo("true") == 0) {
            return "<div id=\"img\" class=\"dvnt-icon-check-symbol dvnt-green-icon dvnt-icon-h6\"></div>"; 
        }
        else {
            return "<div id=\"img\" class=\"dvnt-icon-x-symbol dvnt-red-icon dvnt-icon-h6\"></div>"; 
        }
    }
}
