<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The groups of a user (AddGroupToUser, DeleteGroupFromUser: groupInfo), each with its removal. --%>
<c:set var="user" value="${not empty userId ? userId : param.userId}"/>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="groups">
    <tr><th>Group</th><th>Description</th><th></th></tr>
    <c:forEach items="${groupInfo}" var="group">
        <tr>
            <td>${fn:escapeXml(group.m_sGroupName)}</td>
            <td>${fn:escapeXml(group.m_sGroupDescription)}</td>
            <td><a href="${pageContext.request.contextPath}/DeleteGroupFromUser.do?userId=${fn:escapeXml(user)}&amp;groupId=${fn:escapeXml(group.m_sGroupName)}">remove</a></td>
        </tr>
    </c:forEach>
</table>
