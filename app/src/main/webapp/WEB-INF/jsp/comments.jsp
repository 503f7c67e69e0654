<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The comments of a process (ShowComments.do, DeleteComment.do): author, activity, text, each deletable. --%>
<!DOCTYPE html>
<html>
<head><title>Comments</title></head>
<body>
<table id="comments">
    <tr><th>User</th><th>Activity</th><th>Comment</th><th></th></tr>
    <c:forEach items="${alComments}" var="c">
        <tr><td>${fn:escapeXml(c.userId)}</td><td>${fn:escapeXml(c.activityId)}</td><td>${fn:escapeXml(c.comment)}</td>
            <td><a href="${pageContext.request.contextPath}/DeleteComment.do?commentId=${c.id}&processId=${fn:escapeXml(processId)}">Delete</a></td></tr>
    </c:forEach>
</table>
</body>
</html>
