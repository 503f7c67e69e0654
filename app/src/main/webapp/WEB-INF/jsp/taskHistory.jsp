<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The history of one activity (ShowDetailHistory.do): its times, performer and state, and its form as the form
     builder made it for the history (valdadorForm). --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(activityName)}</title></head>
<body>
<h1>${fn:escapeXml(processName)}: ${fn:escapeXml(activityName)}</h1>
<p>Process ${fn:escapeXml(processId)} (${fn:escapeXml(processDefId)}), activity ${fn:escapeXml(activityId)} (${fn:escapeXml(activityDefId)})</p>
<table id="history">
    <tr><th>Created</th><th>Finished</th><th>Performer</th><th>State</th></tr>
    <tr><td>${fn:escapeXml(activityHistory.activityCreateTime)}</td><td>${fn:escapeXml(activityHistory.activityFinishTime)}</td>
        <td>${fn:escapeXml(activityHistory.activityPerformer)}</td><td>${fn:escapeXml(activityHistory.viewState)}</td></tr>
</table>
<p>Editable: ${allowPlusNextEdit}</p>
<pre id="valdadorForm">${fn:escapeXml(valdadorForm)}</pre>
</body>
</html>
