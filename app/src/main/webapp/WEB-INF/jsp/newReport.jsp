<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A new report (AddNewReport.do, AddNewSQLReport.do, AddNewJasperReport.do): over one of the user's views or an SQL query (SaveReport.do), or a Jasper template (JasperReportCreate.do). --%>
<!DOCTYPE html>
<html>
<head><title>New report</title></head>
<body>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<form id="newReport" method="post" action="${ctx}/SaveReport.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    Name <input name="reportName"/> Description <input name="reportDescr"/>
    View <select name="viewId"><option value=""></option>
        <c:forEach items="${alUserViews}" var="v"><option value="${v.id}">${fn:escapeXml(v.viewName)}</option></c:forEach>
    </select>
    or SQL query <textarea name="sqlQuery"></textarea>
    <label><input type="checkbox" name="canFilterResult"/> results can be filtered</label>
    <label><input type="checkbox" name="showFormOnResult"/> form shown with the results</label>
    <button type="submit">Save</button>
</form>
<form id="newJasperReport" method="post" action="${ctx}/JasperReportCreate.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    Name <input name="reportName"/> Description <input name="reportDescr"/> Template <input name="reportDefinitionPath"/>
    Parameters <input name="variable[0].name"/> shown as <input name="variable[0].viewname"/> of types <input name="variable[0].value"/>
    <button type="submit">Create</button>
</form>
</body>
</html>
