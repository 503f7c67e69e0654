<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The system rights of users and groups, the areas each holds (AddSystemProtection, DeleteFlatSystemProtection:
     alSystemProtection), each with the removal of its rights. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>System rights</title></head>
<body>
<h1>System rights</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="rights">
    <tr><th>User or group</th><th>Group</th><th>Areas</th><th></th></tr>
    <c:forEach items="${alSystemProtection}" var="right">
        <tr><td>${fn:escapeXml(right.userName)}</td><td>${right.group}</td>
            <td><c:forEach items="${right.modules}" var="module">${fn:escapeXml(module)}; </c:forEach></td>
            <td><a href="${ctx}/DeleteFlatSystemProtection.do?userId=${fn:escapeXml(right.userName)}&amp;isGroup=${right.group}">remove</a>
                <a href="${ctx}/DeleteFlatSystemProtection.do?userId=${fn:escapeXml(right.userName)}&amp;isGroup=${right.group}&amp;deletePartialRights=true">remove all</a></td></tr>
    </c:forEach>
</table>
<p><a href="${ctx}/AddingSystemRights.do">New system right</a></p>
</body>
</html>
