<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The documents a document class's search found (SearchDocClassesAction): alDocuments with the shown indexes alIndecies
     and the file's columns additionalCols, iMaxPageSize of them in all; deleted or printed all at once when the user may. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(archiveName)}</title></head>
<body>
<h1>${fn:escapeXml(archiveName)}</h1>
<c:if test="${not empty message}"><p class="${messageType}">${message}</p></c:if>
<p>Found: <span id="total">${iMaxPageSize}</span></p>
<table id="documents">
    <tr><c:if test="${contentSearch}"><th>Score</th></c:if><c:forEach items="${alIndecies}" var="index"><th>${fn:escapeXml(index.indexName)}</th></c:forEach>
        <c:forEach items="${additionalCols}" var="column"><th>${fn:escapeXml(column[1])}</th></c:forEach><th></th></tr>
    <c:forEach items="${alDocuments}" var="document">
        <tr><c:if test="${contentSearch}"><td>${document.indexScore}</td></c:if>
            <c:forEach items="${alIndecies}" var="index"><td><c:forEach items="${document.alIndecies}" var="value"><c:if test="${value.id == index.id}">${fn:escapeXml(value.value)}</c:if></c:forEach></td></c:forEach>
            <c:forEach items="${additionalCols}" var="column"><td><c:choose>
                <c:when test="${column[0] == 'date'}">${document.SDocumentDate}</c:when>
                <c:when test="${column[0] == 'owner'}">${fn:escapeXml(document.owner)}</c:when>
                <c:when test="${column[0] == 'state'}">${fn:escapeXml(document.state)}</c:when>
                <c:when test="${column[0] == 'org_name'}">${fn:escapeXml(document.org_name)}</c:when>
                <c:when test="${column[0] == 'fileVersions.version'}">${document.fileVersions.version}</c:when>
                <c:when test="${column[0] == 'fileVersions.checkout_date'}">${document.fileVersions.checkout_date}</c:when>
                <c:when test="${column[0] == 'fileVersions.checkout_user'}">${fn:escapeXml(document.fileVersions.checkout_user)}</c:when>
                <c:when test="${column[0] == 'fileVersions.comment'}">${fn:escapeXml(document.fileVersions.comment)}</c:when>
            </c:choose></td></c:forEach>
            <td><a href="${pageContext.request.contextPath}/documents/${document.LFileId}/show.do">Show</a></td></tr>
        <c:if test="${showBestFragments and not empty document.bestFragments}"><tr><td colspan="99">${fn:escapeXml(document.bestFragments)}</td></tr></c:if>
    </c:forEach>
</table>
<c:if test="${canPrint == 'TRUE'}"><p><a href="${pageContext.request.contextPath}/PrintSearchedDocuments.do">Print</a></p></c:if>
<c:if test="${canDelete == 'TRUE'}"><p><a href="${pageContext.request.contextPath}/DeleteSearchedDocuments.do">Delete the documents found</a></p></c:if>
</body>
</html>
