<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Choosing an activity of the process for a notification (NewNotificationActivity: activities). --%>
<form method="post" action="${pageContext.request.contextPath}/AddNotificationActivity.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="id" value="${fn:escapeXml(param.id)}"/>
    <input type="hidden" name="procDefId" value="${fn:escapeXml(param.processDefId)}"/>
    <label>Activity <select name="activity">
        <c:forEach items="${activities}" var="a"><option value="${fn:escapeXml(a[0])}">${fn:escapeXml(a[1])}</option></c:forEach></select></label>
    <button type="submit">Add</button>
</form>
