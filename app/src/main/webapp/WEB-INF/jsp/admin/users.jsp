<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The users' administration (UsersAdmin, AddUser, SearchUser, ActivateUser, ChangeUser, ChangePassUser, ImportLDAPUser):
     the message of the last action, the search form, the page of users found (usersInfo), adding a user and importing
     users from a domain's LDAP server. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Users</title></head>
<body>
<h1>Users</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}${fn:escapeXml(activateMessage)}</p>
<form method="post" action="${ctx}/SearchUser.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>User name <input name="searchUserName" value="${fn:escapeXml(sessionScope.searchUserForm.searchUserName)}"/></label>
    <label>First name <input name="searchUserFirstName" value="${fn:escapeXml(sessionScope.searchUserForm.searchUserFirstName)}"/></label>
    <label>Last name <input name="searchUserLastName" value="${fn:escapeXml(sessionScope.searchUserForm.searchUserLastName)}"/></label>
    <label>E-mail <input name="searchUserEmail" value="${fn:escapeXml(sessionScope.searchUserForm.searchUserEmail)}"/></label>
    <button type="submit">Search</button>
</form>
<p>${fn:escapeXml(iMaxPageSize)} users, ${fn:escapeXml(iPageSize)} a page</p>
<table id="users">
    <tr><th>User name</th><th>First name</th><th>Last name</th><th>E-mail</th><th>Active</th></tr>
    <c:forEach items="${usersInfo}" var="user">
        <tr>
            <td><a href="${ctx}/EditUser.do?userId=${fn:escapeXml(user.m_sUserName)}">${fn:escapeXml(user.m_sUserName)}</a></td>
            <td>${fn:escapeXml(user.m_sUserFirstName)}</td>
            <td>${fn:escapeXml(user.m_sUserLastName)}</td>
            <td>${fn:escapeXml(user.m_sUserEmail)}</td>
            <td>${user.m_bUserActive}</td>
        </tr>
    </c:forEach>
</table>
<h2>New user</h2>
<form method="post" action="${ctx}/AddUser.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Domain <input name="domainName"/></label>
    <label>User name <input name="userName"/></label>
    <label>Password <input type="password" name="userPassword"/></label>
    <label>Confirm password <input type="password" name="userConfPassword"/></label>
    <label>First name <input name="userFirstName"/></label>
    <label>Last name <input name="userLastName"/></label>
    <label>E-mail <input name="userEmail"/></label>
    <label>Number <input name="userNumber"/></label>
    <label>Group <input name="userGroupName"/></label>
    <label>Position ids (;) <input name="userPositionsId"/></label>
    <button type="submit">Add</button>
</form>
<h2>Import from LDAP</h2>
<form method="post" action="${ctx}/ImportLDAPUser.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Domain id <input name="domainId"/></label>
    <label>LDAP filter <input name="searchFilter"/></label>
    <label>Group <input name="ldapUserGroupName"/></label>
    <button type="submit">Import</button>
</form>
<p><a href="${ctx}/GroupAdmin.do">Groups</a> <a href="${ctx}/Domains.do">Domains</a></p>
</body>
</html>
