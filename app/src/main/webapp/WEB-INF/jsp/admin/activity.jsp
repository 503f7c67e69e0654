<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An activity of a process definition (EditActivity.do): its name, description and performer, the e-mail
     templates and whether every participant gets them, and the users and groups who get its e-mails. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(activity.SName)}</title></head>
<body>
<h1>${fn:escapeXml(procTypeId)}: ${fn:escapeXml(activity.SName)}</h1>
<p>${fn:escapeXml(activity.SDescription)}; performer ${fn:escapeXml(activity.SPerformer)}</p>
<table id="templates">
    <tr><th></th><th>Template</th><th>Every participant</th></tr>
    <tr><td>Creation</td><td>${fn:escapeXml(emailNotificationForm.templatePathCreate)}</td><td>${emailNotificationForm.allParticipantNotificationCreate}</td></tr>
    <tr><td>Closing</td><td>${fn:escapeXml(emailNotificationForm.templatePathClose)}</td><td>${emailNotificationForm.allParticipantNotificationClose}</td></tr>
    <tr><td>Deadline</td><td>${fn:escapeXml(emailNotificationForm.templatePathDeadline)}</td><td>${emailNotificationForm.allParticipantNotificationDeadline}</td></tr>
</table>
<table id="emails">
    <tr><th>User or group</th><th>When</th><th>Group</th></tr>
    <c:forEach items="${userEmailNotification}" var="e">
        <tr><td>${fn:escapeXml(e.SUserName)}</td><td>${fn:escapeXml(e.SNotificationType)}</td><td>${fn:escapeXml(e.SIsGroup)}</td></tr>
    </c:forEach>
</table>
</body>
</html>
