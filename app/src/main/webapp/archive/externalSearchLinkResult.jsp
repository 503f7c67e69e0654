<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The documents of a document set found by Goto.do (alDocuments, with the values of the set's indexes alIndecies). --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(name)}</title></head>
<body>
<table id="documents">
    <tr><th></th><c:forEach items="${alIndecies}" var="index"><th>${fn:escapeXml(index.name)}</th></c:forEach><th></th></tr>
    <c:forEach items="${alDocuments}" var="document">
        <tr><td>${fn:escapeXml(document.LDocClassName)}</td>
            <c:forEach items="${document.alIndecies}" var="value"><td>${fn:escapeXml(value.value)}</td></c:forEach>
            <td><a href="${pageContext.request.contextPath}/documents/${document.LFileId}/show.do">Show</a></td></tr>
    </c:forEach>
</table>
</body>
</html>
