<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The connections of a link to document classes (AddLinkConnection: alConnections). --%>
<!DOCTYPE html>
<html>
<head><title>Link connections</title></head>
<body>
<h1>Connections of link ${fn:escapeXml(param.linkId)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="connections">
    <tr><th>Link index</th><th>Document class</th><th>Class index</th></tr>
    <c:forEach items="${alConnections}" var="connection">
        <tr><td>${fn:escapeXml(connection.linkIndex.name)}</td><td>${fn:escapeXml(connection.documentClass.name)}</td>
            <td>${fn:escapeXml(connection.documentClassIndex.name)}</td></tr>
    </c:forEach>
</table>
</body>
</html>
