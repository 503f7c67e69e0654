package com.valdador.pwfl.audit.detailName;

import com.valdador.pwfl.audit.AuditDtoCore;
import com.valdador.pwfl.i18n.MessageHelperBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The name of an audit as the user reads it: its type's text in the user's language.
 */
@Service
public class AuditDetailNameService {

    @Autowired
    private MessageHelperBean messageHelper;

    public String getAuditDetailName(AuditDtoCore audit) {
        return messageHelper.getOptionalMessage(audit.getAuditType());
    }
}
