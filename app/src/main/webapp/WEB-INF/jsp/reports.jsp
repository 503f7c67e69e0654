<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The reports (ShowReports.do, DeleteReports.do): the private and public lists, or the reports of one, each to run, share or delete. --%>
<!DOCTYPE html>
<html>
<head><title>Reports</title></head>
<body>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:choose>
    <c:when test="${alReports == null}">
        <ul>
            <c:if test="${ReportPrivate == 'true'}"><li><a href="${ctx}/ShowReports.do?type=private">Private</a></li></c:if>
            <c:if test="${ReportPublic == 'true'}"><li><a href="${ctx}/ShowReports.do?type=public">Public</a></li></c:if>
        </ul>
        <c:if test="${canCreateRaport}"><a href="${ctx}/AddNewReport.do">New report</a></c:if>
    </c:when>
    <c:otherwise>
        <table id="reports">
            <tr><th>Name</th><th>Description</th><th>Owner</th><th></th></tr>
            <c:forEach items="${alReports}" var="r">
                <tr><td>${fn:escapeXml(r.reportName)}</td><td>${fn:escapeXml(r.reportDescr)}</td><td>${fn:escapeXml(r.userName)}</td>
                    <td><a href="${ctx}/ShowReportParameters.do?reportId=${r.id}">Run</a>
                        <a href="${ctx}/AddReportShare.do?reportId=${r.id}">Shares</a>
                        <a href="${ctx}/DeleteReports.do?reportId=${r.id}">Delete</a></td></tr>
            </c:forEach>
        </table>
    </c:otherwise>
</c:choose>
</body>
</html>
