<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The rights to a document class (AddingDocClassProtection, AddingDocClassInterfaceProtection, AddDocClassProtection,
     ChangeDocClassProtection, DeleteDocClassProtection: alDocClassProtection) and giving a user or group a right, or the
     class an interface protector (docClassProtectors). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="docClass" value="${not empty docclassId ? docclassId : param.docclassId}"/>
<c:set var="source" value="${not empty protectionSource ? protectionSource : 'standardProtection'}"/>
<!DOCTYPE html>
<html>
<head><title>Rights to document class ${fn:escapeXml(docClass)}</title></head>
<body>
<h1>Rights to document class ${fn:escapeXml(docClass)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="rights">
    <tr><th>User or group</th><th>Group</th><th>Right</th><th>Adds in archive</th><th>Adds in processes</th><th>Prints</th>
        <th>Sees all</th><th>Protector</th><th></th></tr>
    <c:forEach items="${alDocClassProtection}" var="right">
        <tr>
            <td>${fn:escapeXml(right.userId)}</td><td>${right.group}</td><td>${fn:escapeXml(right.rightLevel)}</td>
            <td>${right.addDocumentInArchive}</td><td>${right.addDocumentInProcess}</td><td>${right.printing}</td>
            <td>${right.showAllDocuments}</td><td>${fn:escapeXml(right.protector)}</td>
            <td><c:if test="${not empty right.userId}">
                <a href="${ctx}/EditDocClassProtection.do?docclassId=${fn:escapeXml(docClass)}&amp;userId=${fn:escapeXml(right.userId)}&amp;isGroup=${right.group}">change</a>
                <a href="${ctx}/DeleteDocClassProtection.do?docclassId=${fn:escapeXml(docClass)}&amp;userId=${fn:escapeXml(right.userId)}&amp;isGroup=${right.group}">delete</a>
            </c:if></td>
        </tr>
    </c:forEach>
</table>
<h2>New right</h2>
<form method="post" action="${ctx}/AddDocClassProtection.do?docclassId=${fn:escapeXml(docClass)}&amp;protectionSource=${fn:escapeXml(source)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <c:choose><c:when test="${source == 'interfaceProtection'}">
        <label>Protector <select name="protector"><c:forEach items="${docClassProtectors}" var="protector">
            <option>${fn:escapeXml(protector['class'].name)}</option></c:forEach></select></label>
    </c:when><c:otherwise>
        <label>User or group <input name="userName"/></label>
        <label>Group <select name="isGroup"><option>false</option><option>true</option></select></label>
        <jsp:include page="docClassRightFields.jsp"/>
    </c:otherwise></c:choose>
    <button type="submit">Give</button>
</form>
</body>
</html>
