<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A plugin's page (Plugin.do): its entry file under /plugins/<id>/ (plugin_link). --%>
<!DOCTYPE html>
<html>
<head><title>Plugin</title></head>
<body>
<iframe id="plugin" src="${pageContext.request.contextPath}${fn:escapeXml(plugin_link)}" style="width:100%;height:100%"></iframe>
</body>
</html>
