<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A plugin's rights (PluginConfiguration, AddPluginRight, DeletePluginRight): the users and groups that may open it
     (pluginRights) and giving one the right. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Plugin rights</title></head>
<body>
<h1>${fn:escapeXml(pluginName)}</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="pluginRights">
    <tr><th>User or group</th><th>Group</th><th></th></tr>
    <c:forEach items="${pluginRights}" var="right">
        <tr>
            <td>${fn:escapeXml(right.resource)}</td>
            <td>${right.group}</td>
            <td><a href="${ctx}/DeletePluginRight.do?pluginId=${fn:escapeXml(right.pluginId)}&amp;resource=${fn:escapeXml(right.resource)}&amp;group=${right.group}">delete</a></td>
        </tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddPluginRight.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="pluginId" value="${fn:escapeXml(param.pluginId)}"/>
    <label>User or group <input name="resource"/></label>
    <label>Group <input type="checkbox" name="group" value="true"/></label>
    <button type="submit">Add</button>
</form>
<p><a href="${ctx}/Plugins.do">Plugins</a></p>
</body>
</html>
