<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A group (EditGroup, DeleteUserFromGroup): its name and description (groupDataForm) and a page of its members
     (userList, totalCount of them). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="group" value="${not empty groupId ? groupId : param.groupId}"/>
<!DOCTYPE html>
<html>
<head><title>Group ${fn:escapeXml(group)}</title></head>
<body>
<h1>Group ${fn:escapeXml(groupDataForm.groupName)}</h1>
<p id="description">${fn:escapeXml(groupDataForm.groupDescr)}</p>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<p>${totalCount} members, ${pageSize} a page</p>
<table id="members">
    <tr><th>User name</th><th>First name</th><th>Last name</th><th></th></tr>
    <c:forEach items="${userList}" var="user">
        <tr>
            <td>${fn:escapeXml(user.m_sUserName)}</td>
            <td>${fn:escapeXml(user.m_sUserFirstName)}</td>
            <td>${fn:escapeXml(user.m_sUserLastName)}</td>
            <td><a href="${ctx}/DeleteUserFromGroup.do?groupId=${fn:escapeXml(group)}&amp;userId=${fn:escapeXml(user.m_sUserName)}">remove</a></td>
        </tr>
    </c:forEach>
</table>
<p><a href="${ctx}/GroupAdmin.do">Groups</a></p>
</body>
</html>
