<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The system's configuration (SystemConfig: tabMenuItems), a tab for each part in its order. --%>
<!DOCTYPE html>
<html>
<head><title>System configuration</title></head>
<body>
<h1>System configuration</h1>
<ul id="tabs">
    <c:forEach items="${tabMenuItems}" var="tab">
        <li id="${fn:escapeXml(tab.key)}"><a href="${pageContext.request.contextPath}${tab.link}">${fn:escapeXml(tab.label)}</a></li>
    </c:forEach>
</ul>
</body>
</html>
