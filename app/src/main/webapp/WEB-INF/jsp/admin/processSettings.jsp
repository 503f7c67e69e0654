<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The settings of a process definition (ProcessSettings) or of one of its tasks (TaskSettings): processSettingsForm,
     saved by SaveProcessSettings; the icons and colours to choose from. --%>
<c:set var="form" value="${processSettingsForm}"/>
<c:set var="task" value="${not empty taskName}"/>
<!DOCTYPE html>
<html>
<head><title>Settings of ${fn:escapeXml(procTypeId)} ${fn:escapeXml(taskName)}</title></head>
<body>
<h1>Settings of ${fn:escapeXml(procTypeId)} ${fn:escapeXml(taskName)}</h1>
<form method="post" action="${pageContext.request.contextPath}/SaveProcessSettings.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="procTypeId" value="${fn:escapeXml(procTypeId)}"/>
    <input type="hidden" name="taskProcess" value="${task}"/>
    <input type="hidden" name="taskName" value="${fn:escapeXml(taskName)}"/>
    <c:forEach items="${['showDocumentsPanel', 'showInfoPanel', 'showDescriptionPanel', 'showHistoryPanel', 'showMapPanel']}" var="panel">
        <label>${panel} <select name="${panel}"><option>true</option><option ${form[panel] == 'false' ? 'selected' : ''}>false</option></select></label>
    </c:forEach>
    <c:choose><c:when test="${task}">
        <label>Own tab settings <select name="taskTabSettingsVisability"><option>false</option><option ${form.manageTaskVisability ? 'selected' : ''}>true</option></select></label>
    </c:when><c:otherwise>
        <c:forEach items="${['acceptTaskWithPassword', 'notifs', 'futureTasks', 'showDocumentsInHistory']}" var="setting">
            <label>${setting} <select name="${setting}"><option>true</option><option ${form[setting] == 'false' ? 'selected' : ''}>false</option></select></label>
        </c:forEach>
        <label>Process dashboard <select name="processDashboard"><option>true</option><option ${form.processDashboard == false ? 'selected' : ''}>false</option></select></label>
    </c:otherwise></c:choose>
    <label>Mobile <select name="allowMobile"><option>true</option><option ${form.allowMobile == false ? 'selected' : ''}>false</option></select></label>
    <label>Icon <select name="icon"><c:forEach items="${icons}" var="icon"><option ${form.icon == icon ? 'selected' : ''}>${icon}</option></c:forEach></select></label>
    <label>Colour <select name="iconColor"><c:forEach items="${colors}" var="color"><option ${form.iconColor == color ? 'selected' : ''}>${color}</option></c:forEach></select></label>
    <label>Abbreviation <input name="processAbbreviation" value="${fn:escapeXml(form.processAbbreviation)}"/></label>
    <button type="submit">Save</button>
</form>
</body>
</html>
