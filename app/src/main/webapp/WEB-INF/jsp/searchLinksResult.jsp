<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The documents a document set's search found (SearchLinksAction): alDocuments with the values of the set's indexes
     alIndecies, iMaxPageSize of them in all, printed as one PDF when canPrint. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(linkName)}</title></head>
<body>
<h1>${fn:escapeXml(linkName)}</h1>
<p>Found: <span id="total">${iMaxPageSize}</span></p>
<table id="documents">
    <tr><th>Document class</th><c:forEach items="${alIndecies}" var="index"><th>${fn:escapeXml(index.translatedIndexName)}</th></c:forEach><th></th></tr>
    <c:forEach items="${alDocuments}" var="document">
        <tr><td>${fn:escapeXml(document.LDocClassName)}</td>
            <c:forEach items="${document.alIndecies}" var="value"><td>${fn:escapeXml(value.value)}</td></c:forEach>
            <td><a href="${pageContext.request.contextPath}/documents/${document.LFileId}/show.do">Show</a></td></tr>
    </c:forEach>
</table>
<c:if test="${canPrint == 'TRUE'}"><p><a href="${pageContext.request.contextPath}/PrintLinkSearchedDocuments.do">Print</a></p></c:if>
</body>
</html>
