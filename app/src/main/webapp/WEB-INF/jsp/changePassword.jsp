<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Changing the password (ChangePasswordAction); recoveryUpdate when it comes from a password recovery. --%>
<!DOCTYPE html>
<html>
<head><title>Change password</title></head>
<body>
<h1>Change password</h1>
<form method="post" action="${pageContext.request.contextPath}/api/password/change">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
<p><label>User name <input type="text" name="username" value="${fn:escapeXml(not empty sessionScope.username ? sessionScope.username : sessionScope.changePasswordUser)}"/></label></p>
<c:if test="${not recoveryUpdate}"><p><label>Password <input type="password" name="currentPassword"/></label></p></c:if>
<p><label>New password <input type="password" name="password"/></label></p>
<p><button type="submit">Change</button></p>
</form>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
