<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's work list (ShowWorkListAction): its activities come from the API (/api/...). --%>
<!DOCTYPE html>
<html>
<head><title>Work list</title></head>
<body>
<h1>Work list</h1>
<p>User: ${fn:escapeXml(sessionScope.username)}</p>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
