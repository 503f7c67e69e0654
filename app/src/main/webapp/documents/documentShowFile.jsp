<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A document shown (DocumentShowController): its file read through the API, or why it is not shown. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(originalFilename)}</title></head>
<body>
<c:choose>
    <c:when test="${success}">
        <h1 id="document">${fn:escapeXml(originalFilename)}</h1>
        <p><a href="${pageContext.request.contextPath}/api/documents/download/${fileId}">Download</a></p>
        <iframe src="${pageContext.request.contextPath}/api/documents/get/file?fileId=${fileId}" <c:if test="${sandbox}">sandbox="allow-same-origin"</c:if> width="100%" height="600"></iframe>
    </c:when>
    <c:otherwise><p id="message" class="error">${fn:escapeXml(errorMessage)}</p></c:otherwise>
</c:choose>
</body>
</html>
