<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Why a page could not be shown (message). --%>
<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<p id="message" class="error">${fn:escapeXml(message)}</p>
</body>
</html>
