<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The variables of a process definition (ProcessVariables.do?procTypeId=&processPackageId=): id, name, type, array. --%>
<!DOCTYPE html>
<html>
<head><title>Variables of ${fn:escapeXml(processDefinitionId)}</title></head>
<body>
<h1>Variables of ${fn:escapeXml(processDefinitionId)}</h1>
<table id="variables">
    <tr><th>Id</th><th>Name</th><th>Type</th><th>Array</th></tr>
    <c:forEach items="${processVariables}" var="v">
        <tr><td>${fn:escapeXml(v.id)}</td><td>${fn:escapeXml(v.name)}</td><td>${fn:escapeXml(v.type)}</td><td>${v.array}</td></tr>
    </c:forEach>
</table>
</body>
</html>
