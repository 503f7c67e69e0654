<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The calendar (NewCalendarAction). --%>
<!DOCTYPE html>
<html>
<head><title>Calendar</title></head>
<body>
<h1>Calendar</h1>

<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
