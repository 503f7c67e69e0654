<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The activities a notification is sent for (AddNotificationActivity, DeleteNotificationActivity:
     alNotificationActivityInfo), each with its removal. --%>
<c:set var="definition" value="${not empty notificationForm.id ? notificationForm.id : (not empty param.id ? param.id : param.notificationDefId)}"/>
<table id="activities">
    <tr><th>Process</th><th>Activity</th><th></th></tr>
    <c:forEach items="${alNotificationActivityInfo}" var="a">
        <tr><td>${fn:escapeXml(a[1])}</td><td>${fn:escapeXml(a[3])}</td>
            <td><a href="${pageContext.request.contextPath}/DeleteNotificationActivity.do?notificationDefId=${fn:escapeXml(definition)}&amp;notificationProcActDefId=${a[0]}">remove</a></td></tr>
    </c:forEach>
</table>
