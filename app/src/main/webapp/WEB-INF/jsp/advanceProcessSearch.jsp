<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The processes of an advanced search (AdvanceProcessSearchAction: searchId, results, amount) and the
     outcome of the last operation on them (session: processaction, message). --%>
<!DOCTYPE html>
<html>
<head><title>Advanced process search</title></head>
<body>
<h1>Advanced process search</h1>
<c:if test="${not empty sessionScope.message}"><p class="${fn:escapeXml(sessionScope.processaction)}">${fn:escapeXml(sessionScope.message)}</p></c:if>
<p>Found: <span id="amount">${amount}</span></p>
<table id="results">
    <c:forEach items="${results}" var="row">
        <c:url var="suspend" value="/SuspendActivity.do"><c:param name="ProcessId" value="${row.processId}"/><c:param name="ActivityId" value="${row.activityId}"/><c:param name="searchId" value="${searchId}"/></c:url>
        <c:url var="delete" value="/DeleteProcess.do"><c:param name="ProcessId" value="${row.processId}"/><c:param name="searchId" value="${searchId}"/></c:url>
        <tr><td>${fn:escapeXml(row.processId)}</td><td>${fn:escapeXml(row.activityId)}</td>
            <td><a href="${suspend}">Suspend</a> <a href="${delete}">Delete</a></td></tr>
    </c:forEach>
</table>
<c:forEach items="${['SuspendAdvanceSearchedProcesses', 'ResumeAdvanceSearchedProcesses', 'AbortAdvanceSearchedProcesses', 'DeleteAdvanceSearchedProcesses']}" var="operation">
    <form method="post" action="${pageContext.request.contextPath}/${operation}.do">
        <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
        <input type="hidden" name="searchId" value="${fn:escapeXml(searchId)}"/>
        <input type="hidden" name="amount" value="${amount}"/>
        <input type="submit" value="${operation}"/>
    </form>
</c:forEach>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a></p>
</body>
</html>
