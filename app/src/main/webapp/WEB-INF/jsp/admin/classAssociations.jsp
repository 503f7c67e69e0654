<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The associations of a document class (DeleteClassAssociation: alAssociations, docclassId). --%>
<!DOCTYPE html>
<html>
<head><title>Associations</title></head>
<body>
<h1>Associations of document class ${fn:escapeXml(docclassId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="associations">
    <tr><th>Id</th><th>Class</th><th>Associated class</th><th></th></tr>
    <c:forEach items="${alAssociations}" var="association">
        <tr><td>${association.id}</td><td>${fn:escapeXml(association.parentClassName)}</td>
            <td>${fn:escapeXml(association.childClassName)}</td>
            <td><a href="${pageContext.request.contextPath}/DeleteClassAssociation.do?associationId=${association.id}">delete</a></td></tr>
    </c:forEach>
</table>
</body>
</html>
