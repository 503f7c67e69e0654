<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Adding a directory of the archive (AddingDirectory: alDevices, alDirectories of the first device). --%>
<!DOCTYPE html>
<html>
<head><title>New directory</title></head>
<body>
<h1>New directory</h1>
<form method="post" action="${pageContext.request.contextPath}/AddDirectory.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Device <select name="deviceName"><c:forEach items="${alDevices}" var="device">
        <option value="${device.id}">${fn:escapeXml(device.deviceName)}</option></c:forEach></select></label>
    <label>Parent <select name="rootDirectory"><option value=""></option><c:forEach items="${alDirectories}" var="directory">
        <option value="${directory.id}">${fn:escapeXml(directory.directoryName)}</option></c:forEach></select></label>
    <label>Name <input name="directoryName"/></label>
    <label>Size <input name="directorySize"/></label>
    <label>Threshold <input name="directoryTreshold"/></label>
    <button type="submit">Add</button>
</form>
</body>
</html>
