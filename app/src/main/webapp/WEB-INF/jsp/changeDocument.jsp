<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A document's index values to change (EditDocumentAction): the indexes of its class (docClassName) with the
     document's values, sent to the API's documents/change. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(docClassName)}</title></head>
<body>
<h1>${fn:escapeXml(docClassName)}</h1>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/api/documents/change?${_csrf.parameterName}=${_csrf.token}">
    <input type="hidden" name="fileId" value="${fn:escapeXml(documentForm.documentId)}"/>
    <c:forEach items="${alIndecies}" var="index">
        <p><label>${fn:escapeXml(index.indexName)}
            <input type="text" name="indexes[${index.id}]" value="${fn:escapeXml(index.indexDefaultValue)}"/></label></p>
    </c:forEach>
    <p><button type="submit">Save</button></p>
</form>
</body>
</html>
