<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's work list (ShowWorkListAction): its activities come from the API (/api/activities/my, the tasks
     assigned to the user), each opening its task (ProcesActivity.do). --%>
<!DOCTYPE html>
<html>
<head><title>Work list</title></head>
<body>
<h1>Work list</h1>
<p>User: ${fn:escapeXml(sessionScope.username)}</p>
<table id="activities">
    <tr><th>Process</th><th>Task</th><th>Since</th></tr>
</table>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/SearchForm.do">Search</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
<script>
fetch('${pageContext.request.contextPath}/api/activities/my?start=0&limit=1000', {headers: {'Accept': 'application/json'}})
    .then(function (response) { return response.json(); })
    .then(function (result) {
        var table = document.getElementById('activities');
        result.data.forEach(function (activity) {
            var row = table.insertRow();
            var link = document.createElement('a');
            link.href = '${pageContext.request.contextPath}/ProcesActivity.do?processKey=' + encodeURIComponent(activity.processId)
                + '&activityId=' + encodeURIComponent(activity.activityId);
            link.textContent = activity.activityName;
            row.insertCell().textContent = activity.processName;
            row.insertCell().appendChild(link);
            row.insertCell().textContent = activity.comingDate ? new Date(activity.comingDate).toLocaleString() : '';
        });
    });
</script>
</body>
</html>
