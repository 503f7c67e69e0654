<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A document class as it is added (AddingDocClasses, to AddDocClass) or shown for editing (EditDocClass):
     addDocClassesForm and the directories it may keep its documents in (alDirectories). --%>
<c:set var="form" value="${addDocClassesForm}"/>
<!DOCTYPE html>
<html>
<head><title>Document class ${fn:escapeXml(form.docclassName)}</title></head>
<body>
<h1>Document class ${fn:escapeXml(form.docclassName)}</h1>
<form method="post" action="${pageContext.request.contextPath}/AddDocClass.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="docclassId" value="${fn:escapeXml(form.docclassId)}"/>
    <label>Name <input name="docclassName" value="${fn:escapeXml(form.docclassName)}"/></label>
    <label>Description <input name="docclassDescr" value="${fn:escapeXml(form.docclassDescr)}"/></label>
    <label>Directory <select name="directoryName">
        <c:forEach items="${alDirectories}" var="directory">
            <option value="${directory.id}" ${form.directoryName == directory.id ? 'selected' : ''}>${fn:escapeXml(directory.directoryName)}</option>
        </c:forEach></select></label>
    <label>Largest file (kB) <input name="maxFileSize" value="${form.maxFileSize}"/></label>
    <label>Encrypted <input name="docclassEncoding" value="${fn:escapeXml(form.docclassEncoding)}"/></label>
    <label>Algorithm <input name="cipherAlgorithm" value="${fn:escapeXml(form.cipherAlgorithm)}"/></label>
    <label>Key length <input name="keyLenght" value="${fn:escapeXml(form.keyLenght)}"/></label>
    <label>Compressed <input name="docclassComperssing" value="${fn:escapeXml(form.docclassComperssing)}"/></label>
    <label>Full-text index <input name="docclassIndexing" value="${fn:escapeXml(form.docclassIndexing)}"/></label>
    <label>Conditions joined by <input name="logicalConnection" value="${fn:escapeXml(form.logicalConnection)}"/></label>
    <label>Expiry <select name="expireDocumentType">
        <c:forEach items="${['none', 'dayCnt', 'endDay', 'period']}" var="type">
            <option ${form.expireDocumentType == type ? 'selected' : ''}>${type}</option>
        </c:forEach></select></label>
    <label>Days <input name="docclassExpiretion" value="${fn:escapeXml(form.docclassExpiretion)}"/></label>
    <label>Day <input name="docclassExpiretion2" value="${fn:escapeXml(form.docclassExpiretion2)}"/></label>
    <label>Period <input name="docclassExpiretion3" value="${fn:escapeXml(form.docclassExpiretion3)}"/></label>
    <c:if test="${empty form.docclassId}"><button type="submit">Add</button></c:if>
</form>
<c:if test="${not empty form.docclassId}">
    <p><a href="${pageContext.request.contextPath}/Indecies.do?docclassId=${fn:escapeXml(form.docclassId)}">Indexes</a></p>
</c:if>
</body>
</html>
