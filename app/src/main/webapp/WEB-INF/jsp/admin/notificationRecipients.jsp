<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The recipients of a notification (AddNotificationRecipient, DeleteNotificationRecipient:
     alNotificationRecipientInfo), each with its removal. --%>
<c:set var="definition" value="${not empty notificationForm.id ? notificationForm.id : (not empty param.id ? param.id : param.notificationDefId)}"/>
<p id="recipientMessage" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="recipients">
    <tr><th>Type</th><th>Recipient</th><th>Excluded</th><th></th></tr>
    <c:forEach items="${alNotificationRecipientInfo}" var="r">
        <tr><td>${fn:escapeXml(r[1])}</td><td>${fn:escapeXml(r[2])}</td><td>${fn:escapeXml(r[3])}</td>
            <td><a href="${pageContext.request.contextPath}/DeleteNotificationRecipient.do?notificationDefId=${fn:escapeXml(definition)}&amp;notificationRecipientId=${r[0]}">remove</a></td></tr>
    </c:forEach>
</table>
