<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The groups' administration (GroupAdmin, AddGroup, SearchGroup, DeleteGroup): the message of the last action, the
     search form, the groups found (groupsInfo) and adding a group. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Groups</title></head>
<body>
<h1>Groups</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<form method="post" action="${ctx}/SearchGroup.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="searchGroupName" value="${fn:escapeXml(sessionScope.searchGroupForm.searchGroupName)}"/></label>
    <label>Description <input name="searchGroupDesc" value="${fn:escapeXml(sessionScope.searchGroupForm.searchGroupDesc)}"/></label>
    <button type="submit">Search</button>
</form>
<p>${pageSize} a page</p>
<table id="groups">
    <tr><th>Name</th><th>Description</th><th></th></tr>
    <c:forEach items="${groupsInfo}" var="group">
        <tr>
            <td><a href="${ctx}/EditGroup.do?groupId=${fn:escapeXml(group.m_sGroupName)}">${fn:escapeXml(group.m_sGroupName)}</a></td>
            <td>${fn:escapeXml(group.m_sGroupDescription)}</td>
            <td><a href="${ctx}/DeleteGroup.do?groupId=${fn:escapeXml(group.m_sGroupName)}">delete</a></td>
        </tr>
    </c:forEach>
</table>
<h2>New group</h2>
<form method="post" action="${ctx}/AddGroup.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="groupName"/></label>
    <label>Description <input name="groupDescr"/></label>
    <button type="submit">Add</button>
</form>
<p><a href="${ctx}/UsersAdmin.do">Users</a></p>
</body>
</html>
