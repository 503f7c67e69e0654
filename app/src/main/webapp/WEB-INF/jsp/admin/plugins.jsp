<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The installed plugins (Plugins, UninstallPlugin): the message of the last action, the plugins (plugins_data) and
     installing a plugin's jar (InstallPluginServlet). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Plugins</title></head>
<body>
<h1>Plugins</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="plugins">
    <tr><th>Id</th><th>Name</th><th></th><th></th></tr>
    <c:forEach items="${plugins_data}" var="plugin">
        <tr>
            <td><a href="${ctx}/Plugin.do?plugin_id=${fn:escapeXml(plugin.id)}">${fn:escapeXml(plugin.id)}</a></td>
            <td>${fn:escapeXml(plugin.name)}</td>
            <td><a href="${ctx}/PluginConfiguration.do?pluginId=${fn:escapeXml(plugin.id)}">rights</a></td>
            <td><a href="${ctx}/UninstallPlugin.do?pluginId=${fn:escapeXml(plugin.id)}">uninstall</a></td>
        </tr>
    </c:forEach>
</table>
<h2>Install a plugin</h2>
<form method="post" enctype="multipart/form-data" action="${ctx}/com.talrarex.servlet.plugins.InstallPluginServlet.customServlet?${_csrf.parameterName}=${_csrf.token}">
    <input type="file" name="plugin"/>
    <button type="submit">Install</button>
</form>
</body>
</html>
