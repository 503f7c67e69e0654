<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The document templates of a process definition (DocumentTemplates, AddDocumentTemplate, DeleteDocumentTemplate:
     alDocumentTemplates, procTypeId) and adding one. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="process" value="${not empty procTypeId ? procTypeId : (not empty param.processId ? param.processId : param.procTypeId)}"/>
<!DOCTYPE html>
<html>
<head><title>Document templates</title></head>
<body>
<h1>Document templates of process ${fn:escapeXml(process)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="templates">
    <tr><th>Id</th><th>Name</th><th>Path</th><th></th></tr>
    <c:forEach items="${alDocumentTemplates}" var="template">
        <tr><td>${template.id}</td><td>${fn:escapeXml(template.templateName)}</td><td>${fn:escapeXml(template.templatePath)}</td>
            <td><a href="${ctx}/DeleteDocumentTemplate.do?docTemplateId=${template.id}&amp;processId=${fn:escapeXml(process)}">delete</a></td></tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddDocumentTemplate.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="processId" value="${fn:escapeXml(process)}"/>
    <label>Name <input name="templateName"/></label>
    <label>Path <input name="templatePath"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
