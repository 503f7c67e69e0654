/*
 * Builds an HTML summary of a generated process for display. It starts with a bold localized
 * heading, then the optional agent text. After that come bold-labelled sections for the process
 * name, the activity names and the variables with localized type labels, with lines separated by
 * <br>. A section with blank or empty content is left out entirely. Names from the process are
 * HTML-escaped, while agentSummary and the localized messages are inserted as returned.
 */
package com.valdador.pwfl.web.support.workflow.process.summary;

import com.valdador.pwfl.api.workflow.process.dto.map.ActivityDto;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;
import com.valdador.pwfl.api.workflow.process.dto.map.VariableDto;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.impl.util.StringUtils;

import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

@Component
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessMapSummaryGenerator {

    private final MessageHelperBean messageHelperBean;
    final String BOLD_TAG_BEGIN = "<b>";
    final String BOLD_TAG_END = "</b>";
    final String NEW_LINE_TAG = "<br>";

    public String generateSummary(String agentSummary, ProcessDto processDto){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(BOLD_TAG_BEGIN).append(messageHelperBean.getMessage("Podsumowanie")).append(BOLD_TAG_END).append(NEW_LINE_TAG);

        if(StringUtils.isNotBlank(agentSummary)){
            // agentSummary goes into the output as given, so any markup it carries is kept.
            stringBuilder.append(agentSummary).append(NEW_LINE_TAG);
        }

        if(StringUtils.isNotBlank(processDto.getName())){
            stringBuilder.append(BOLD_TAG_BEGIN).append(messageHelperBean.getMessage("Wygenerowano_proces")).append(":").append(BOLD_TAG_END).append(NEW_LINE_TAG);
            stringBuilder.append(escapeHtml(processDto.getName())).append(NEW_LINE_TAG);
        }

        // getActivities and getVariables are dereferenced without a check, so both must be
        // non-null lists.
        if(!processDto.getActivities().isEmpty()){
            stringBuilder.append(BOLD_TAG_BEGIN).append(messageHelperBean.getMessage("Wygenerowano_zadania")).append(":").append(BOLD_TAG_END).append(NEW_LINE_TAG);
            // Activity names are escaped one by one, joined with <br>, and one more <br> ends the
            // section. For example, names A and B give A<br>B<br>.
            stringBuilder.append(processDto.getActivities().stream().map(ActivityDto::getName).map(this::escapeHtml).collect(Collectors.joining(NEW_LINE_TAG))).append(NEW_LINE_TAG);
        }

        if(!processDto.getVariables().isEmpty()){
            stringBuilder.append(BOLD_TAG_BEGIN).append(messageHelperBean.getMessage("Wygenerowano_zmienne")).append(":").append(BOLD_TAG_END).append(NEW_LINE_TAG);
            // Each variable renders as its escaped name followed by a localized type in
            // parentheses, with the message key built as VariableType_ plus the type. Being the
            // last section, it gets no trailing <br>.
            stringBuilder.append(processDto.getVariables().stream().map((VariableDto vd) -> escapeHtml(vd.getName())+"("+messageHelperBean.getMessage("VariableType_"+vd.getType())+")").collect(Collectors.joining(NEW_LINE_TAG))) ;
        }

        return stringBuilder.toString();

    }

    /**
     * A null name passes through as null, which StringBuilder and Collectors.joining both render
     * as the text null.
     */
    private String escapeHtml(String text) {
        return text == null ? null : HtmlUtils.htmlEscape(text);
    }

}
