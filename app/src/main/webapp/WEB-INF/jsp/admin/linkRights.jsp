<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The rights to a link (AddLinkProtection, ChangeLinkProtection: alLinkProtection) and giving one. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Rights to link</title></head>
<body>
<h1>Rights to link ${fn:escapeXml(param.linkId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="rights">
    <tr><th>User or group</th><th>Group</th><th>Right</th></tr>
    <c:forEach items="${alLinkProtection}" var="right">
        <tr><td>${fn:escapeXml(right.userId)}</td><td>${right.group}</td><td>${fn:escapeXml(right.rightLevel)}</td></tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddLinkProtection.do?linkId=${fn:escapeXml(param.linkId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>User or group <input name="userName"/></label>
    <label>Group <select name="isGroup"><option>false</option><option>true</option></select></label>
    <label>Right <select name="rightLevel"><option>read</option><option>modify</option><option>delete</option></select></label>
    <button type="submit">Give</button>
    <button type="submit" formaction="${ctx}/ChangeLinkProtection.do?linkId=${fn:escapeXml(param.linkId)}">Change</button>
</form>
</body>
</html>
