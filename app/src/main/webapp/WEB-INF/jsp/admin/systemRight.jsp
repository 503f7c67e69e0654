<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Giving a user or group a system right (AddingSystemRights: mainRights, the areas of the rights tree). --%>
<!DOCTYPE html>
<html>
<head><title>New system right</title></head>
<body>
<h1>New system right</h1>
<form method="post" action="${pageContext.request.contextPath}/AddSystemProtection.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>User or group <input name="userName"/></label>
    <label>Group <select name="isGroup"><option>false</option><option>true</option></select></label>
    <label>Area <select name="systemModule"><c:forEach items="${mainRights}" var="right">
        <option value="${fn:escapeXml(right.rightLevel)}" class="${right.depth}">${fn:escapeXml(right.label)}</option></c:forEach></select></label>
    <button type="submit">Give</button>
</form>
</body>
</html>
