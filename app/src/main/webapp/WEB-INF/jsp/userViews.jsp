<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's search views (ShowUserViewsAction, PublicUserViewsAction): the tabs, or the views of one. --%>
<!DOCTYPE html>
<html>
<head><title>Views</title></head>
<body>
<h1>Views</h1>
<p><a href="ShowUserViews.do?type=private">Private</a> | <a href="ShowUserViews.do?type=public">Public</a>
<c:if test="${ViewAll == 'true' || showAllViews}"> | <a href="ShowUserViews.do?type=all">All</a></c:if>
| <a href="ShowUserViews.do?type=completed">Completed tasks</a></p>
<table>
<c:forEach var="view" items="${alUserViews}">
<tr><td>${fn:escapeXml(view.viewName)}</td><td>${fn:escapeXml(view.viewDescr)}</td><td>${fn:escapeXml(view.userName)}</td>
<td><a href="PublicUserViews.do?viewId=${view.id}">${fn:escapeXml(view.accessLevel)}</a></td>
<td><a href="ViewUserViewsProtection.do?viewId=${view.id}">Shares</a></td></tr>
</c:forEach>
<c:forEach var="status" items="${statuses}">
<tr><td>${fn:escapeXml(status)}</td></tr>
</c:forEach>
</table>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a></p>
</body>
</html>
