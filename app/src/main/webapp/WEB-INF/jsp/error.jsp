<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An action's error: the message it put in the request. --%>
<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="message">${fn:escapeXml(not empty message ? message : requestScope.errorMessage)}</p>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a></p>
</body>
</html>
