<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An action's message (messageType: success, error, ...): what it put in the request. --%>
<!DOCTYPE html>
<html>
<head><title>Message</title></head>
<body>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a></p>
</body>
</html>
