<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The calendar (NewCalendarAction, ShowCalendarAction): whose calendar, the users whose calendars the user may see
     (userList), the processes' colours (procColorList). --%>
<!DOCTYPE html>
<html>
<head><title>Calendar</title></head>
<body>
<h1>Calendar</h1>
<p id="calendarUser">${fn:escapeXml(userName)}</p>
<form method="post" action="${pageContext.request.contextPath}/ShowCalendar.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <select name="userName">
        <c:forEach items="${sessionScope.userList}" var="user"><option<c:if test="${user == sessionScope.calendarUser}"> selected</c:if>>${fn:escapeXml(user)}</option></c:forEach>
    </select>
    <label><input type="checkbox" name="openTask"/> open</label>
    <label><input type="checkbox" name="closeTask"/> closed</label>
    <label><input type="checkbox" name="deadline"/> deadlines</label>
    <c:if test="${sessionScope.showFutureTasksOption == 'true'}"><label><input type="checkbox" name="futureTask"/> future</label></c:if>
    <button type="submit">Show</button>
</form>
<ul id="legend">
    <c:forEach items="${procColorList}" var="legend"><li style="background: ${fn:escapeXml(legend.color)}">${fn:escapeXml(legend.name)}</li></c:forEach>
</ul>

<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
