<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The licence (LicenseAction): what is wrong with the licence in force. --%>
<!DOCTYPE html>
<html>
<head><title>License</title></head>
<body>
<h1>License</h1>
<p id="errorText">${fn:escapeXml(errorText)}</p>
<p><a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
