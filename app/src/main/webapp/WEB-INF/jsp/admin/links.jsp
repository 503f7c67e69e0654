<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The links, sets of documents of several classes (Links, AddLink, ChangeLink: alLinks), and adding one. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Links</title></head>
<body>
<h1>Links</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="links">
    <tr><th>Id</th><th>Name</th><th>Description</th><th></th></tr>
    <c:forEach items="${alLinks}" var="link">
        <tr>
            <td>${link.id}</td><td>${fn:escapeXml(link.name)}</td><td>${fn:escapeXml(link.description)}</td>
            <td><a href="${ctx}/AddLinkIndex.do?linkId=${link.id}">indexes</a>
                <a href="${ctx}/AddingNewLinkConnection.do?linkId=${link.id}">connections</a></td>
        </tr>
    </c:forEach>
</table>
<h2>New link</h2>
<form method="post" action="${ctx}/AddLink.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="linkName"/></label>
    <label>Description <input name="linkDescr"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
