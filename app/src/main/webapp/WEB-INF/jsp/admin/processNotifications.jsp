<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The e-mail notifications of a process definition (ProcessEmailNotificaton, AddNotification, ChangeNotification,
     DeleteNotification: alNotificationInfo) and adding one (notificationForm) for its activities and variables. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Notifications of ${fn:escapeXml(procTypeId)}</title></head>
<body>
<h1>Notifications of ${fn:escapeXml(procTypeId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="notifications">
    <tr><th>Name</th><th>Subject</th><th>Template</th><th>Condition</th><th>Variable</th><th>Value</th><th>Activities</th>
        <th>Recipients</th><th></th></tr>
    <c:forEach items="${alNotificationInfo}" var="n">
        <tr>
            <td><a href="${ctx}/EditNotification.do?id=${n.m_sNotificationDefId}">${fn:escapeXml(n.m_sNotificationDefName)}</a></td>
            <td>${fn:escapeXml(n.m_sNotificationDefSubject)}</td><td>${fn:escapeXml(n.m_sNotificationDefTemplatePath)}</td>
            <td>${fn:escapeXml(n.m_sNotificationDefConditionTypeDisp)}</td><td>${fn:escapeXml(n.m_sNotificationDefConditionVarNameDisp)}</td>
            <td>${fn:escapeXml(n.m_sNotificationDefConditionValDisp)}</td><td>${fn:escapeXml(n.m_sNotificationDefActivityDefIds)}</td>
            <td>${fn:escapeXml(n.m_sNotificationDefRecipients)}</td>
            <td><a href="${ctx}/DeleteNotification.do?notificationDefId=${n.m_sNotificationDefId}">delete</a></td>
        </tr>
    </c:forEach>
</table>
<h2>New notification</h2>
<form method="post" action="${ctx}/AddNotification.do?processPackageId=${fn:escapeXml(processPackageId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="procDefId" value="${fn:escapeXml(procTypeId)}"/>
    <label>Name <input name="name"/></label>
    <label>Subject <input name="subject"/></label>
    <label>Template <input name="path"/></label>
    <label>Condition <input name="condition" value="create"/></label>
    <label>Variable <select name="variable"><option value="">-</option>
        <c:forEach items="${variables}" var="v"><option value="${fn:escapeXml(v.SId)}">${fn:escapeXml(v.SName)}</option></c:forEach></select></label>
    <label>Delay or value <input name="value"/></label>
    <label>Activity <select name="activity"><option value="">-</option>
        <c:forEach items="${activities}" var="a"><option value="${fn:escapeXml(a[0])}">${fn:escapeXml(a[1])}</option></c:forEach></select></label>
    <label>Recipient type <input name="recipientType" value="user"/></label>
    <label>Recipient <input name="recipient"/></label>
    <label>To the performer <select name="recipientPerformer"><option>false</option><option>true</option></select></label>
    <label>Not on weekends <select name="dontSendOnWeekends"><option>true</option><option>false</option></select></label>
    <label>Not on holidays <select name="dontSendOnHolidaysAndDaysOff"><option>true</option><option>false</option></select></label>
    <button type="submit">Add</button>
</form>
<p><a href="${ctx}/NewProcessEmailNotification.do?procTypeId=${fn:escapeXml(procTypeId)}&amp;processPackageId=${fn:escapeXml(processPackageId)}">E-mails of tasks</a></p>
</body>
</html>
