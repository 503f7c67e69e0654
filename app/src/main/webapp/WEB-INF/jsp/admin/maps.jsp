<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The administration of process maps (MapsAdmin). --%>
<!DOCTYPE html>
<html>
<head><title>Process maps</title></head>
<body>
<h1>Process maps</h1>
<p><a href="${pageContext.request.contextPath}/PackageAdmin.do">Processes</a></p>
</body>
</html>
