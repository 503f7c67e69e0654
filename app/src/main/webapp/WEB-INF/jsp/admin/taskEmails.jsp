<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The e-mails of a process's tasks (NewProcessEmailNotification: its activities; AddProcessEmailNotification: the
     users and groups who get them, userEmailNotification): templates and recipients, saved by SaveNotificationData. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="process" value="${not empty procTypeId ? procTypeId : param.procTypeId}"/>
<!DOCTYPE html>
<html>
<head><title>E-mails of ${fn:escapeXml(process)}</title></head>
<body>
<h1>E-mails of ${fn:escapeXml(process)} ${fn:escapeXml(activityId)}</h1>
<table id="emails">
    <tr><th>User or group</th><th>When</th><th>Group</th></tr>
    <c:forEach items="${userEmailNotification}" var="e">
        <tr><td>${fn:escapeXml(e.SUserName)}</td><td>${fn:escapeXml(e.SNotificationType)}</td><td>${fn:escapeXml(e.SIsGroup)}</td></tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddProcessEmailNotification.do?procTypeId=${fn:escapeXml(process)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Activity <select name="activityId"><option value="">-</option>
        <c:forEach items="${activities}" var="a"><option value="${fn:escapeXml(a[0])}">${fn:escapeXml(a[1])}</option></c:forEach></select></label>
    <label>User or group <input name="usernameId"/></label>
    <label>Group <select name="isGroup"><option>false</option><option>true</option></select></label>
    <label>When <select name="actionType"><option>create</option><option>close</option><option>deadline</option></select></label>
    <button type="submit">Add</button>
</form>
<form method="post" action="${ctx}/SaveNotificationData.do?procTypeId=${fn:escapeXml(process)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Activity <input name="activityId" value="${fn:escapeXml(activityId)}"/></label>
    <label>Template on creation <input name="templatePathCreate"/></label>
    <label>Template on closing <input name="templatePathClose"/></label>
    <label>Template on deadline <input name="templatePathDeadline"/></label>
    <label>Every participant on creation <select name="allParticipantNotificationCreate"><option>false</option><option>true</option></select></label>
    <label>Every participant on closing <select name="allParticipantNotificationClose"><option>false</option><option>true</option></select></label>
    <label>Every participant on deadline <select name="allParticipantNotificationDeadline"><option>false</option><option>true</option></select></label>
    <button type="submit">Save</button>
</form>
</body>
</html>
