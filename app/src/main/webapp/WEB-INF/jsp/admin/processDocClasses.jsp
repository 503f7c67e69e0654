<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The document classes of a process definition (AddProcessDocumentClass, ChangeProcessDocumentClassType,
     DeleteProcessDocumentClass: alProcessDocClasses, procTypeId, processDocClassType) and giving it one. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Document classes of process</title></head>
<body>
<h1>Document classes of process ${fn:escapeXml(procTypeId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<p>Type: <span id="processDocClassType">${fn:escapeXml(processDocClassType)}</span></p>
<table id="docClasses">
    <tr><th>Id</th><th>Document class</th><th></th></tr>
    <c:forEach items="${alProcessDocClasses}" var="processDocClass">
        <tr><td>${processDocClass.id}</td><td>${fn:escapeXml(processDocClass.docclass.name)}</td>
            <td><a href="${ctx}/DeleteProcessDocumentClass.do?procTypeId=${fn:escapeXml(procTypeId)}&amp;procDocClassId=${processDocClass.id}">delete</a></td></tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddProcessDocumentClass.do?procTypeId=${fn:escapeXml(procTypeId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="processDefId" value="${fn:escapeXml(procTypeId)}"/>
    <label>Document class id <input name="docclassId"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
