<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The right of a user or group to a document class as it is changed (EditDocClassProtection, to
     ChangeDocClassProtection: protectionForm) with its conditions (lConditionalProtectionTables, also after
     DeleteDocClassConditionalProtection). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="docClass" value="${not empty docclassId ? docclassId : param.docclassId}"/>
<!DOCTYPE html>
<html>
<head><title>Right of ${fn:escapeXml(protectionForm.userName)}</title></head>
<body>
<h1>Right of ${fn:escapeXml(protectionForm.userName)} to document class ${fn:escapeXml(docClass)}</h1>
<table id="conditions">
    <tr><th>Type</th><th>Condition</th><th></th></tr>
    <c:forEach items="${lConditionalProtectionTables}" var="condition">
        <tr><td>${fn:escapeXml(condition.conditionType)}</td><td>${fn:escapeXml(condition.condition)}</td>
            <td><a href="${ctx}/DeleteDocClassConditionalProtection.do?protectionId=${condition.id}&amp;docclassId=${fn:escapeXml(docClass)}&amp;userId=${fn:escapeXml(protectionForm.userName)}&amp;isGroup=${fn:escapeXml(protectionForm.isGroup)}">delete</a></td></tr>
    </c:forEach>
</table>
<c:if test="${empty conditionalEditOnly}">
<form method="post" action="${ctx}/ChangeDocClassProtection.do?docclassId=${fn:escapeXml(docClass)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="userName" value="${fn:escapeXml(protectionForm.userName)}"/>
    <input type="hidden" name="isGroup" value="${fn:escapeXml(protectionForm.isGroup)}"/>
    <jsp:include page="docClassRightFields.jsp"/>
    <button type="submit">Change</button>
</form>
</c:if>
</body>
</html>
