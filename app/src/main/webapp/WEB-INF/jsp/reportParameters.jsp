<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The parameters of a Jasper report (ShowReportParameters.do), a list parameter with its values, sent to ShowJasperRaportResult.do. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(reportName)}</title></head>
<body>
<h1>${fn:escapeXml(reportName)}</h1>
<form id="reportParameters" method="post" action="${pageContext.request.contextPath}/ShowJasperRaportResult.do?reportId=${reportId}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <c:forEach items="${alReportVariable}" var="v" varStatus="i">
        <input type="hidden" name="variable[${i.index}].name" value="${fn:escapeXml(v.name)}"/>
        <input type="hidden" name="variable[${i.index}].sortType" value="${fn:escapeXml(v.sortType)}"/>
        <label>${fn:escapeXml(v.viewname)}
            <c:choose>
                <c:when test="${fn:toLowerCase(v.sortType) == 'list'}">
                    <select name="variable[${i.index}].value">
                        <c:forEach items="${allReportListVariableValues}" var="l">
                            <c:if test="${l.reportVariableId == v.id}">
                                <option value="${fn:escapeXml(l.listValueId)}">${fn:escapeXml(l.listValueDisplay)}</option>
                            </c:if>
                        </c:forEach>
                    </select>
                </c:when>
                <c:otherwise><input name="variable[${i.index}].value"/></c:otherwise>
            </c:choose>
        </label>
    </c:forEach>
    <select name="reportType"><option>html</option><option>pdf</option><option>xls</option></select>
    <button type="submit">Run</button>
</form>
</body>
</html>
