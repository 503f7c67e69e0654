<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The document views of a process type (DocumentViewsAction). --%>
<!DOCTYPE html>
<html>
<head><title>Document views</title></head>
<body>
<h1>Document views</h1>
<p>Process type: ${fn:escapeXml(processTypeId)}</p>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
