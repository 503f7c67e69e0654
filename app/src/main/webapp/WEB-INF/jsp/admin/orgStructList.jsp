<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The units, positions or roles to choose one from (GetOrgStructDataList?type=: OrgUnitList, PositionsList,
     RoleIdNameList, sourceType). --%>
<h1 id="sourceType">${fn:escapeXml(sourceType)}</h1>
<table id="list">
    <c:forEach items="${OrgUnitList}" var="unit">
        <tr><td>${unit.id}</td><td>${fn:escapeXml(unit.symbol)}</td><td>${fn:escapeXml(unit.name)}</td></tr>
    </c:forEach>
    <c:forEach items="${PositionsList}" var="position">
        <tr><td>${position.id}</td><td>${fn:escapeXml(position.symbol)}</td><td>${fn:escapeXml(position.name)}</td></tr>
    </c:forEach>
    <c:forEach items="${RoleIdNameList}" var="role">
        <tr><td>${fn:escapeXml(role.roleId)}</td><td>${fn:escapeXml(role.roleName)}</td><td>${fn:escapeXml(role.packageName)}</td>
            <td>${fn:escapeXml(role.processName)}</td><td>${role.link}</td></tr>
    </c:forEach>
</table>
