<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The documents of a document class found by Goto.do (alDocuments, with the values of the indexes alIndecies). --%>
<!DOCTYPE html>
<html>
<head><title>Documents</title></head>
<body>
<table id="documents">
    <tr><c:forEach items="${alIndecies}" var="index"><th>${fn:escapeXml(index.indexName)}</th></c:forEach><th></th></tr>
    <c:forEach items="${alDocuments}" var="document">
        <tr><c:forEach items="${document.alIndecies}" var="value"><td>${fn:escapeXml(value.value)}</td></c:forEach>
            <td><a href="${pageContext.request.contextPath}/documents/${document.LFileId}/show.do">Show</a></td></tr>
    </c:forEach>
</table>
</body>
</html>
