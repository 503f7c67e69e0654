<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The document classes (DocClasses, AddDocClass, DeleteDocClass: alDocClasses), each with its indexes, actions and
     rights. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Document classes</title></head>
<body>
<h1>Document classes</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="docClasses">
    <tr><th>Id</th><th>Name</th><th>Description</th><th></th></tr>
    <c:forEach items="${alDocClasses}" var="docClass">
        <tr>
            <td>${docClass.id}</td>
            <td><a href="${ctx}/EditDocClass.do?docClassId=${docClass.id}">${fn:escapeXml(docClass.name)}</a></td>
            <td>${fn:escapeXml(docClass.description)}</td>
            <td><a href="${ctx}/Indecies.do?docclassId=${docClass.id}">indexes</a>
                <a href="${ctx}/Actions.do?docclassId=${docClass.id}">actions</a>
                <a href="${ctx}/AddingDocClassProtection.do?docclassId=${docClass.id}&amp;protectionSource=standardProtection">rights</a>
                <a href="${ctx}/DeleteDocClass.do?docClassId=${docClass.id}">delete</a></td>
        </tr>
    </c:forEach>
</table>
<p><a href="${ctx}/AddingDocClasses.do">New document class</a></p>
</body>
</html>
