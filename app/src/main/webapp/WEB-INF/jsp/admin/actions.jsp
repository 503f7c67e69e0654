<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The actions of a document class (Actions, AddAction, ChangeAction: alActions). --%>
<!DOCTYPE html>
<html>
<head><title>Actions</title></head>
<body>
<h1>Actions of document class ${fn:escapeXml(param.docclassId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="actions">
    <tr><th>Id</th><th>Name</th><th>Source</th><th>Type</th><th>Runs</th><th>Values</th><th>New versions</th></tr>
    <c:forEach items="${alActions}" var="action">
        <tr><td>${action.id}</td><td>${fn:escapeXml(action.actionName)}</td><td>${fn:escapeXml(action.actionSource)}</td>
            <td>${fn:escapeXml(action.actionType)}</td><td>${fn:escapeXml(action.actionValue)}</td>
            <td>${fn:escapeXml(action.actionValue2)}</td><td>${action.invokeForNewVersion}</td></tr>
    </c:forEach>
</table>
<p><a href="${pageContext.request.contextPath}/AddingNewAction.do?docclassId=${fn:escapeXml(param.docclassId)}">New action</a></p>
</body>
</html>
