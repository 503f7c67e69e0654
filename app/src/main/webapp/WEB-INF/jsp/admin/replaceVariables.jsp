<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.talrarex.struts.action.ReplaceVariablesAction" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The replacement variables of a process definition (ReplaceVariables.do?procTypeId=, DeleteVariableAssignment.do). --%>
<%
    if (request.getAttribute("processVariables") == null) {
        request.setAttribute("processVariables", ReplaceVariablesAction.getReplacements((String) request.getAttribute("procTypeId")));
    }
%>
<!DOCTYPE html>
<html>
<head><title>Replacement variables of ${fn:escapeXml(procTypeId)}</title></head>
<body>
<h1>Replacement variables of ${fn:escapeXml(procTypeId)}</h1>
<c:if test="${not empty message}"><p class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p></c:if>
<table id="replacements">
    <tr><th>Variable</th><th>Name</th><th>User information</th><th></th></tr>
    <c:forEach items="${processVariables}" var="r">
        <tr><td>${fn:escapeXml(r.variableId)}</td><td>${fn:escapeXml(r.variableName)}</td><td>${fn:escapeXml(r.type)}</td>
            <td><a href="DeleteVariableAssignment.do?processDefId=${fn:escapeXml(r.processDefId)}&amp;replacementId=${r.id}">Delete</a></td></tr>
    </c:forEach>
</table>
</body>
</html>
