<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A report's definition (UseReportVariables.do, EditionReports.do): its name, description, query or template, and its variables;
     an SQL report's variables page runs it (ShowJasperRaportResult.do). --%>
<!DOCTYPE html>
<html>
<head><title>Report</title></head>
<body>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<c:set var="f" value="${reportDefinitionForm.map}"/>
<h1>${fn:escapeXml(not empty reportName ? reportName : f.reportName)}</h1>
<p>${fn:escapeXml(not empty reportDescription ? reportDescription : f.reportDescr)}</p>
<pre id="query">${fn:escapeXml(not empty f.sqlQuery ? f.sqlQuery : f.reportDefinitionPath)}</pre>
<table id="variables">
    <tr><th>Variable</th><th>Shown as</th><th>Shown</th><th>Sort</th><th>Position</th></tr>
    <c:forEach items="${alReportVariables}" var="v">
        <tr><td>${fn:escapeXml(v.name)}</td><td>${fn:escapeXml(v.viewname)}</td><td>${fn:escapeXml(v.active)}</td>
            <td>${fn:escapeXml(v.sortType)}</td><td>${fn:escapeXml(v.position)}</td></tr>
    </c:forEach>
</table>
<c:if test="${showVariables == 'TRUE'}">
    <form id="run" method="post" action="${pageContext.request.contextPath}/ShowJasperRaportResult.do?reportId=${fn:escapeXml(param.reportId)}">
        <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
        <button type="submit">Run</button>
    </form>
</c:if>
</body>
</html>
