<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The rights to a process definition (ProcessProtection: procTypeId; AddProcessProtection: alProcessProtection) and
     giving a user or group some of them. --%>
<c:set var="procType" value="${not empty procTypeId ? procTypeId : param.procTypeId}"/>
<!DOCTYPE html>
<html>
<head><title>Rights to process</title></head>
<body>
<h1>Rights to process ${fn:escapeXml(procType)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="rights">
    <tr><th>User or group</th><th>Group</th><th>Rights</th></tr>
    <c:forEach items="${alProcessProtection}" var="right">
        <tr><td>${fn:escapeXml(right.userId)}</td><td>${right.group}</td><td><c:forEach items="${right.rights}" var="kind">${kind} </c:forEach></td></tr>
    </c:forEach>
</table>
<form method="post" action="${pageContext.request.contextPath}/AddProcessProtection.do?procTypeId=${fn:escapeXml(procType)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>User or group <input name="userName"/></label>
    <label>Group <select name="isGroup"><option>false</option><option>true</option></select></label>
    <c:forEach items="view,create,delete,stats,history" var="kind">
        <label>${kind} <select name="${kind}Process"><option>false</option><option>true</option></select></label>
    </c:forEach>
    <button type="submit">Give</button>
</form>
</body>
</html>
