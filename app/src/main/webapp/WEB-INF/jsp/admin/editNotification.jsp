<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A notification definition as it is changed (EditNotification, to ChangeNotification: notificationForm) with its
     activities and recipients. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="form" value="${notificationForm}"/>
<!DOCTYPE html>
<html>
<head><title>Notification ${fn:escapeXml(form.name)}</title></head>
<body>
<h1>Notification ${fn:escapeXml(form.name)}</h1>
<form method="post" action="${ctx}/ChangeNotification.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="id" value="${fn:escapeXml(form.id)}"/>
    <input type="hidden" name="procDefId" value="${fn:escapeXml(form.procDefId)}"/>
    <label>Name <input name="name" value="${fn:escapeXml(form.name)}"/></label>
    <label>Subject <input name="subject" value="${fn:escapeXml(form.subject)}"/></label>
    <label>Template <input name="path" value="${fn:escapeXml(form.path)}"/></label>
    <label>Condition <input name="condition" value="${fn:escapeXml(form.condition)}"/></label>
    <label>Variable <input name="variable" value="${fn:escapeXml(form.variable)}"/></label>
    <label>Value <input name="value" value="${fn:escapeXml(form.value)}"/></label>
    <label>To the performer <select name="recipientPerformer"><option>false</option><option ${form.recipientPerformer ? 'selected' : ''}>true</option></select></label>
    <button type="submit">Change</button>
</form>
<jsp:include page="notificationActivities.jsp"/>
<form method="post" action="${ctx}/AddNotificationActivity.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="id" value="${fn:escapeXml(form.id)}"/>
    <input type="hidden" name="procDefId" value="${fn:escapeXml(form.procDefId)}"/>
    <label>Activity <input name="activity"/></label>
    <button type="submit">Add activity</button>
</form>
<jsp:include page="notificationRecipients.jsp"/>
<form method="post" action="${ctx}/AddNotificationRecipient.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="id" value="${fn:escapeXml(form.id)}"/>
    <label>Recipient type <input name="recipientType" value="user"/></label>
    <label>Recipient <input name="recipient"/></label>
    <label>Excluded <select name="recipientExcluded"><option>false</option><option>true</option></select></label>
    <button type="submit">Add recipient</button>
</form>
</body>
</html>
