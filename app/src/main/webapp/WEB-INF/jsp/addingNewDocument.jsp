<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Adding a document from disk (AddingDocumentFromDiskAction): the classes the user may add to (alDocClasses), or the
     one class given (ShowNewFileAddAction: docclassId), sent with the file to the API's upload (to the process and
     activity when they are given). --%>
<!DOCTYPE html>
<html>
<head><title>Add document</title></head>
<body>
<h1>Add document</h1>
<c:if test="${not empty message}"><p class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p></c:if>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/api/documents/upload?${_csrf.parameterName}=${_csrf.token}">
    <input type="hidden" name="processId" value="${fn:escapeXml(processId)}"/>
    <input type="hidden" name="activityId" value="${fn:escapeXml(activityId)}"/>
    <c:choose>
        <c:when test="${not empty docclassId}"><input type="hidden" name="documentClassId" value="${fn:escapeXml(docclassId)}"/></c:when>
        <c:otherwise><p><label>Document class <select name="documentClassId">
            <c:forEach items="${alDocClasses}" var="docClass">
                <option value="${docClass.id}">${fn:escapeXml(docClass.name)}</option>
            </c:forEach>
        </select></label></p></c:otherwise>
    </c:choose>
    <p><label>File <input type="file" name="file"/></label></p>
    <p><button type="submit">Add</button></p>
</form>
<p><a href="${pageContext.request.contextPath}/ShowWorkListAction.do">Work list</a></p>
</body>
</html>
