<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The indexes of a document class (Indecies, AddIndex, DeleteIndex: alIndecies) and adding one. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="docClass" value="${not empty docclassId ? docclassId : param.docclassId}"/>
<!DOCTYPE html>
<html>
<head><title>Indexes</title></head>
<body>
<h1>Indexes of document class ${fn:escapeXml(docClass)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="indexes">
    <tr><th>Id</th><th>Name</th><th>Description</th><th>Type</th><th>Values</th><th></th></tr>
    <c:forEach items="${alIndecies}" var="index">
        <tr>
            <td>${index.id}</td>
            <td><a href="${ctx}/EditIndex.do?docclassId=${fn:escapeXml(docClass)}&amp;indexId=${index.id}">${fn:escapeXml(index.indexName)}</a></td>
            <td>${fn:escapeXml(index.indexDescription)}</td>
            <td>${fn:escapeXml(index.indexType)}</td>
            <td>${fn:escapeXml(index.indexValues)}</td>
            <td><a href="${ctx}/DeleteIndex.do?docclassId=${fn:escapeXml(docClass)}&amp;indexId=${index.id}">delete</a></td>
        </tr>
    </c:forEach>
</table>
<h2>New index</h2>
<form method="post" action="${ctx}/AddIndex.do?docclassId=${fn:escapeXml(docClass)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="docclassId" value="${fn:escapeXml(docClass)}"/>
    <label>Name <input name="indexName"/></label>
    <label>Description <input name="indexDescription"/></label>
    <label>Type <select name="indexType"><c:forEach items="${['string', 'integer', 'float', 'date', 'dateTime', 'list', 'boolean']}" var="type"><option>${type}</option></c:forEach></select></label>
    <label>Values <input name="indexValue"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
