<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's calendar settings (UserCalendarSettingsAction) and its shares (AddUserCalendarShareAction: alSharedUser). --%>
<!DOCTYPE html>
<html>
<head><title>Calendar settings</title></head>
<body>
<h1>Calendar settings</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="shares">
    <c:forEach items="${alSharedUser}" var="share"><tr><td>${fn:escapeXml(share.shareUserId)}</td><td>${fn:escapeXml(share.isGroup)}</td></tr></c:forEach>
</table>
<form method="post" action="${pageContext.request.contextPath}/AddUserCalendarShare.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>User or group <input name="userName"/></label>
    <select name="isGroup"><option value="false">user</option><option value="true">group</option></select>
    <button type="submit">Share</button>
</form>

<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
