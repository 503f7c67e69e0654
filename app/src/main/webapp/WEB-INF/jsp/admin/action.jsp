<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An action of a document class, new (AddingNewAction) or refused in a change (ChangeAction): the process types to start
     (procTypes), the class's indexes (alIndecies) and the process's variables (alVariables) to connect them, sent as
     "indexId=variableId" pairs joined by "&". --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="docClass" value="${not empty docclassId ? docclassId : param.docclassId}"/>
<!DOCTYPE html>
<html>
<head><title>Action</title></head>
<body>
<h1>Action of document class ${fn:escapeXml(docClass)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<form method="post" action="${ctx}/${empty actionId ? 'AddAction' : 'ChangeAction'}.do?docclassId=${fn:escapeXml(docClass)}&amp;actionId=${fn:escapeXml(actionId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="docclassId" value="${fn:escapeXml(docClass)}"/>
    <input type="hidden" name="actionId" value="${fn:escapeXml(actionId)}"/>
    <label>Name <input name="actionName" value="${fn:escapeXml(addActionForm.actionName)}"/></label>
    <label>Source <input name="actionSource" value="${fn:escapeXml(addActionForm.actionSource)}"/></label>
    <label>Type <input name="actionType" value="${fn:escapeXml(addActionForm.actionType)}"/></label>
    <label>Process or script <select name="actionProcess"><c:forEach items="${procTypes}" var="procType">
        <option value="${fn:escapeXml(procType.SProcTypeId)}">${fn:escapeXml(procType.SProcTypeName)}</option></c:forEach></select></label>
    <label>Script <input name="actionURL" value="${fn:escapeXml(actionURL)}"/></label>
    <ul id="indexes"><c:forEach items="${alIndecies}" var="index">
        <li>${index.id} ${fn:escapeXml(index.indexName)} ${fn:escapeXml(index.indexDefaultValue)}</li></c:forEach></ul>
    <ul id="variables"><c:forEach items="${alVariables}" var="variable">
        <li>${fn:escapeXml(variable.SId)} ${fn:escapeXml(variable.SName)}</li></c:forEach></ul>
    <label>Pairs <input name="values"/></label>
    <label>New versions <select name="invokeForNewVersion"><option>false</option><option>true</option></select></label>
    <button type="submit">Save</button>
</form>
</body>
</html>
