<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Connecting a link to a document class (AddingNewLinkConnection: alDocClasses, alIndecies, linkId): the class, and
     for each link index the id of the class's index, sent as "linkIndexId=classIndexId" pairs joined by "&". --%>
<!DOCTYPE html>
<html>
<head><title>New connection</title></head>
<body>
<h1>New connection of link ${fn:escapeXml(linkId)}</h1>
<form method="post" action="${pageContext.request.contextPath}/AddLinkConnection.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="linkId" value="${fn:escapeXml(linkId)}"/>
    <label>Document class <select name="docClassId"><c:forEach items="${alDocClasses}" var="docClass">
        <option value="${docClass.id}">${fn:escapeXml(docClass.docClassName)}</option></c:forEach></select></label>
    <ul id="linkIndexes"><c:forEach items="${alIndecies}" var="index">
        <li>${index.id} ${fn:escapeXml(index.name)}</li></c:forEach></ul>
    <label>Index pairs <input name="values"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
