<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An opened activity (ProcesActivity.do): its process and definitions, the form the form builder made
     (valdadorForm), and the form that saves (SaveActivityForm.do) or accepts (AcceptActivity.do) it with the
     variables as lines (id and value). --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(activityName)}</title></head>
<body>
<h1>${fn:escapeXml(processName)}: ${fn:escapeXml(activityName)}</h1>
<p id="message">${fn:escapeXml(message)}</p>
<p>Process ${fn:escapeXml(processId)} (${fn:escapeXml(processDefId)}, package ${fn:escapeXml(packageId)} ${fn:escapeXml(packageVersion)}),
activity ${fn:escapeXml(activityId)} (${fn:escapeXml(activityDefId)}), user ${fn:escapeXml(realusername)}</p>
<pre id="valdadorForm">${fn:escapeXml(valdadorForm)}</pre>
<form method="post" action="${pageContext.request.contextPath}/SaveActivityForm.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="processId" value="${fn:escapeXml(processId)}"/>
    <input type="hidden" name="activityId" value="${fn:escapeXml(activityId)}"/>
    <label>Variable <input name="lines[0].varID"/></label>
    <label>Value <input name="lines[0].varValue"/></label>
    <button type="submit">Save</button>
    <button type="submit" formaction="${pageContext.request.contextPath}/AcceptActivity.do">Accept</button>
    <label>Action <input name="actionName"/></label>
</form>
</body>
</html>
