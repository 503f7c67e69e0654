<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A search view's shares (ViewUserViewsProtectionAction, AddUserViewsShareAction). --%>
<!DOCTYPE html>
<html>
<head><title>View shares</title></head>
<body>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table>
<c:forEach var="share" items="${alSharedUser}">
<tr><td>${fn:escapeXml(share.shareUserId)}</td><td>${fn:escapeXml(share.isGroup)}</td><td>${share.permissionLevel}</td></tr>
</c:forEach>
</table>
<form method="post" action="AddUserViewsShare.do?viewId=${fn:escapeXml(param.viewId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
<input name="userName"> <select name="isGroup"><option>false</option><option>true</option></select> <input type="submit" value="Share">
</form>
</body>
</html>
