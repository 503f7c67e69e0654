<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The positions found (SearchPosition, DeletePosition: positionsInfo, iMaxPageSize of them) and the search form. --%>
<c:set var="form" value="${sessionScope.searchPositionForm}"/>
<!DOCTYPE html>
<html>
<head><title>Positions</title></head>
<body>
<h1>Positions</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<form method="post" action="${pageContext.request.contextPath}/SearchPosition.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="searchPositionName" value="${fn:escapeXml(form.searchPositionName)}"/></label>
    <label>Symbol <input name="searchPositionSymbol" value="${fn:escapeXml(form.searchPositionSymbol)}"/></label>
    <label>Unit <input name="searchPositionOrganizationalUnit" value="${fn:escapeXml(form.searchPositionOrganizationalUnit)}"/></label>
    <label>Unit symbol <input name="searchPositionOrganizationalUnitSymbol" value="${fn:escapeXml(form.searchPositionOrganizationalUnitSymbol)}"/></label>
    <label>Role id <input name="searchPositionRoleId" value="${fn:escapeXml(form.searchPositionRoleId)}"/></label>
    <label>User <input name="searchPositionUserId" value="${fn:escapeXml(form.searchPositionUserId)}"/></label>
    <button type="submit">Search</button>
</form>
<p>${fn:escapeXml(iMaxPageSize)} positions, ${fn:escapeXml(iPageSize)} a page</p>
<table id="positions">
    <tr><th>Symbol</th><th>Name</th><th>Unit</th><th>User</th></tr>
    <c:forEach items="${positionsInfo}" var="position">
        <tr><td>${fn:escapeXml(position.m_sPositionSymbol)}</td><td>${fn:escapeXml(position.m_sPositionName)}</td>
            <td>${fn:escapeXml(position.m_sOrgUnitName)}</td><td>${fn:escapeXml(position.m_sUserName)}</td></tr>
    </c:forEach>
</table>
</body>
</html>
