/*
 * Mutable holder for notification definition values, all stored as Strings; Lombok generates a
 * no-argument constructor plus a getter and setter per field, so a new instance has every field
 * null until set.
 */
package com.talrarex.util;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class NotificationInfo {

  private String m_sNotificationDefId;
  private String m_sNotificationDefName;
  private String m_sNotificationDefSubject;
  private String m_sNotificationDefTemplatePath;
  private String m_sNotificationDefConditionType;
  private String m_sNotificationDefConditionTypeDisp;
  private String m_sNotificationDefConditionVarName;
  private String m_sNotificationDefConditionVarNameDisp;
  private String m_sNotificationDefConditionVal;
  private String m_sNotificationDefConditionValDisp;
  private String m_sNotificationDefActivityDefIds;
  private String m_sNotificationDefRecipients;
  private String m_sNotificationDefRecipientPerformer;
  /**
   * Kept as a String like the next field, so no flag parsing happens here.
   */
  private String m_sNotificationDefDontSendOnWeekends;
  private String m_sNotificationDefDontSendOnHolidaysAndDaysOff;
}
