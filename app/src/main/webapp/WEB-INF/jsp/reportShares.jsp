<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The shares of a report (AddReportShare.do, DeleteReportsShare.do): users and groups, each removable, and a new one. --%>
<!DOCTYPE html>
<html>
<head><title>Report shares</title></head>
<body>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="reportId" value="${fn:escapeXml(param.reportId)}"/>
<table id="shares">
    <tr><th>User or group</th><th>Group</th><th></th></tr>
    <c:forEach items="${alSharedUser}" var="s">
        <tr><td>${fn:escapeXml(s.shareUserId)}</td><td>${fn:escapeXml(s.isGroup)}</td>
            <td><a href="${ctx}/DeleteReportsShare.do?reportId=${reportId}&reportShareId=${s.id}">Delete</a></td></tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddReportShare.do?reportId=${reportId}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input name="userName"/> <label><input type="checkbox" name="isGroup" value="true"/> group</label>
    <button type="submit">Share</button>
</form>
</body>
</html>
