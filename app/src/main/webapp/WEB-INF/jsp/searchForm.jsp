<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The search form (SearchFormAction, which hands the page nothing): a process type's search view (ProcessSearchView.do:
     the process definition and which of its processes' activities), opened in the advanced search. --%>
<!DOCTYPE html>
<html>
<head><title>Search</title></head>
<body>
<h1>Search</h1>
<form method="get" action="${pageContext.request.contextPath}/ProcessSearchView.do">
    <label>Process definition <input name="processDefId"/></label>
    <label>Activities <select name="viewType">
        <option value="ALL">All</option>
        <option value="ACTIVITIES_TO_OPEN">To open</option>
        <option value="MY_ACTIVITIES">Mine</option>
    </select></label>
    <button type="submit">Search</button>
</form>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a> |
<a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
