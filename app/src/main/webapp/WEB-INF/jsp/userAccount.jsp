<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's account (ShowUserAccount.do): the tabs of its menu in their order (tabMenuItems). --%>
<!DOCTYPE html>
<html>
<head><title>Account</title></head>
<body>
<h1>${fn:escapeXml(sessionScope.username)}</h1>
<ul id="tabs">
    <c:forEach items="${tabMenuItems}" var="tab">
        <li><a id="${fn:escapeXml(tab.key)}" href="${pageContext.request.contextPath}${fn:escapeXml(tab.link)}">${fn:escapeXml(tab.label)}</a></li>
    </c:forEach>
</ul>
</body>
</html>
