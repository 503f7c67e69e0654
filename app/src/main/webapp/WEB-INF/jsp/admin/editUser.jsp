<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A user as the administrator edits it (EditUser): its data (userDataForm), groups (groupInfo) and positions. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="form" value="${userDataForm}"/>
<!DOCTYPE html>
<html>
<head><title>User ${fn:escapeXml(userId)}</title></head>
<body>
<h1>User ${fn:escapeXml(userId)}</h1>
<form method="post" action="${ctx}/ChangeUser.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="domainName" value="${fn:escapeXml(form.domainName)}"/>
    <input type="hidden" name="userName" value="${fn:escapeXml(form.userName)}"/>
    <label>First name <input name="userFirstName" value="${fn:escapeXml(form.userFirstName)}"/></label>
    <label>Last name <input name="userLastName" value="${fn:escapeXml(form.userLastName)}"/></label>
    <label>E-mail <input name="userEmail" value="${fn:escapeXml(form.userEmail)}"/></label>
    <label>Number <input name="userNumber" value="${fn:escapeXml(form.userNumber)}"/></label>
    <label>New password <input type="password" name="userPassword"/></label>
    <label>Confirm password <input type="password" name="userConfPassword"/></label>
    <label>New user name <input name="userNewName"/></label>
    <label>Confirm user name <input name="userConfNewName"/></label>
    <label>New domain <input name="newDomainName"/></label>
    <label>Blocked <select name="userBlocked"><option value="false">no</option>
        <option value="true" ${form.userBlocked ? 'selected' : ''}>yes</option></select></label>
    <button type="submit">Save</button>
</form>
<p>Active: ${userActive}</p>
<jsp:include page="userGroups.jsp"/>
<form method="post" action="${ctx}/AddGroupToUser.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="userId" value="${fn:escapeXml(userId)}"/>
    <label>Group <input name="groupId"/></label>
    <button type="submit">Add to group</button>
</form>
<h2>Positions</h2>
<ul><c:forEach items="${positions}" var="position"><li>${fn:escapeXml(position.symbol)} ${fn:escapeXml(position.name)}</li></c:forEach></ul>
<form method="post" action="${ctx}/ChangeUser.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="domainName" value="${fn:escapeXml(form.domainName)}"/>
    <input type="hidden" name="userName" value="${fn:escapeXml(form.userName)}"/>
    <label>Position id <input name="positionId"/></label>
    <button type="submit">Add position</button>
</form>
<p><a href="${ctx}/UsersAdmin.do">Users</a></p>
</body>
</html>
