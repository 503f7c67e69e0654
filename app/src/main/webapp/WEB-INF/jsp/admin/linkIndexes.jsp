<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The indexes of a link (AddLinkIndex, ChangeLinkIndex: alIndecies) and adding one. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Link indexes</title></head>
<body>
<h1>Indexes of link ${fn:escapeXml(param.linkId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="indexes">
    <tr><th>Id</th><th>Name</th><th>Description</th><th>Type</th><th>Values</th></tr>
    <c:forEach items="${alIndecies}" var="index">
        <tr><td>${index.id}</td><td>${fn:escapeXml(index.name)}</td><td>${fn:escapeXml(index.description)}</td>
            <td>${fn:escapeXml(index.type)}</td><td>${fn:escapeXml(index.values)}</td></tr>
    </c:forEach>
</table>
<h2>New index</h2>
<form method="post" action="${ctx}/AddLinkIndex.do?linkId=${fn:escapeXml(param.linkId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="indexName"/></label>
    <label>Description <input name="indexDescription"/></label>
    <label>Type <input name="indexType"/></label>
    <label>Values <input name="indexValue"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
