<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The administration of rights (RightsAdmin): the system rights, and those of document classes, links and processes
     on their own screens. --%>
<!DOCTYPE html>
<html>
<head><title>Rights</title></head>
<body>
<h1>Rights</h1>
<ul>
    <li><a href="${pageContext.request.contextPath}/AddingSystemRights.do">System rights</a></li>
    <li><a href="${pageContext.request.contextPath}/DocClasses.do">Document classes</a></li>
    <li><a href="${pageContext.request.contextPath}/Links.do">Links</a></li>
    <li><a href="${pageContext.request.contextPath}/PackageAdmin.do">Processes</a></li>
</ul>
</body>
</html>
