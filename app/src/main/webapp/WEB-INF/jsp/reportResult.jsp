<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An SQL or view report's result (ShowJasperRaportResult.do): its columns and rows as ReportExecutorService gives them. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(reportName)}</title></head>
<body>
<h1>${fn:escapeXml(reportName)}</h1>
<p>Rows: <span id="total">${reportResults.rows.total}</span></p>
<table id="result">
    <tr><c:forEach items="${reportResults.columns}" var="column"><th>${fn:escapeXml(column)}</th></c:forEach></tr>
    <c:forEach items="${reportResults.rows.data}" var="row">
        <tr><c:forEach items="${row.values}" var="v"><td>${fn:escapeXml(v.value)}</td></c:forEach></tr>
    </c:forEach>
</table>
</body>
</html>
