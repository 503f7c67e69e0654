<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The organizational units found (SearchOrgUnit, DeleteOrgUnit: orgUnitsInfo) and the search form. --%>
<c:set var="form" value="${sessionScope.searchOrgUnitForm}"/>
<!DOCTYPE html>
<html>
<head><title>Organizational units</title></head>
<body>
<h1>Organizational units</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<form method="post" action="${pageContext.request.contextPath}/SearchOrgUnit.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="searchOrgUnitName" value="${fn:escapeXml(form.searchOrgUnitName)}"/></label>
    <label>Symbol <input name="searchOrgUnitSymbol" value="${fn:escapeXml(form.searchOrgUnitSymbol)}"/></label>
    <label>Higher unit <input name="searchOrgUnitHigherOrgUnit" value="${fn:escapeXml(form.searchOrgUnitHigherOrgUnit)}"/></label>
    <label>Higher unit symbol <input name="searchOrgUnitHigherOrgUnitSymbol" value="${fn:escapeXml(form.searchOrgUnitHigherOrgUnitSymbol)}"/></label>
    <label>Director <input name="searchOrgUnitDirectorPosition" value="${fn:escapeXml(form.searchOrgUnitDirectorPosition)}"/></label>
    <label>Director symbol <input name="searchOrgUnitDirectorPositionSymbol" value="${fn:escapeXml(form.searchOrgUnitDirectorPositionSymbol)}"/></label>
    <button type="submit">Search</button>
</form>
<p>${fn:escapeXml(iPageSize)} a page</p>
<table id="orgUnits">
    <tr><th>Symbol</th><th>Name</th><th>Description</th></tr>
    <c:forEach items="${orgUnitsInfo}" var="unit">
        <tr><td>${fn:escapeXml(unit.m_sOrgUnitSymbol)}</td><td>${fn:escapeXml(unit.m_sOrgUnitName)}</td><td>${fn:escapeXml(unit.m_sOrgUnitDescription)}</td></tr>
    </c:forEach>
</table>
</body>
</html>
