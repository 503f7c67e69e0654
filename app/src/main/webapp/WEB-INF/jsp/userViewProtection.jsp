<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A search view's shares and distinctions (ProtectionUserViews.do): alSharedUser, alVariableDistinguish (conditions formatted), comparators. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(userViewForm.userViewName)}</title></head>
<body>
<h1>${fn:escapeXml(userViewForm.userViewName)}</h1>
<p>${fn:escapeXml(userViewForm.userViewDescr)}</p>
<table id="shares">
<c:forEach var="share" items="${alSharedUser}">
<tr><td>${fn:escapeXml(share.shareUserId)}</td><td>${fn:escapeXml(share.isGroup)}</td><td>${share.permissionLevel}</td></tr>
</c:forEach>
</table>
<table id="distinctions">
<c:forEach var="distinction" items="${alVariableDistinguish}">
<tr><td>${fn:escapeXml(distinction.variableName)}</td><td>${fn:escapeXml(distinction.variableValue)}</td>
<td>${fn:escapeXml(distinction.viewVariableViewType)}</td><td>${fn:escapeXml(distinction.color)}</td><td>${fn:escapeXml(distinction.backgroundColor)}</td></tr>
</c:forEach>
</table>
<ul id="comparators">
<c:forEach var="comparator" items="${comparators}">
<li>${fn:escapeXml(comparator.symbol())} ${fn:escapeXml(comparator.name())}</li>
</c:forEach>
</ul>
</body>
</html>
