<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The process definitions (ProcessesAction); those the user may start (ViewProcessesToStartAction: alProcesses). --%>
<!DOCTYPE html>
<html>
<head><title>Processes</title></head>
<body>
<h1>Processes</h1>
<table id="processes">
    <c:forEach items="${alProcesses}" var="process">
        <tr><td><a href="${pageContext.request.contextPath}/CreateProcess.do?processId=${fn:escapeXml(process.SProcTypeId)}">${fn:escapeXml(process.SProcTypeName)}</a></td>
            <td>${fn:escapeXml(process.SDescription)}</td></tr>
    </c:forEach>
</table>

<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
