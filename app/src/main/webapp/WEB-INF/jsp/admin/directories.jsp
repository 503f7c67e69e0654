<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The directories of the archive (AddDirectory: alDirectories). --%>
<!DOCTYPE html>
<html>
<head><title>Directories</title></head>
<body>
<h1>Directories</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="directories">
    <tr><th>Id</th><th>Name</th><th>Device</th><th>Size</th><th>Threshold</th><th>Free</th></tr>
    <c:forEach items="${alDirectories}" var="directory">
        <tr><td>${directory.id}</td><td>${directory.directoryName}</td><td>${fn:escapeXml(directory.device.deviceName)}</td>
            <td>${directory.directorySize}</td><td>${directory.directoryThreshold}</td><td>${directory.directoryFreeSpace}</td></tr>
    </c:forEach>
</table>
</body>
</html>
