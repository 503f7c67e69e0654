<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The administration of process packages and definitions (PackageAdmin): the settings, notifications, document
     templates and rights of a process definition by its id. --%>
<!DOCTYPE html>
<html>
<head><title>Processes</title></head>
<body>
<h1>Processes</h1>
<form method="get" action="${pageContext.request.contextPath}/ProcessSettings.do">
    <label>Process definition <input name="procTypeId"/></label>
    <button type="submit">Settings</button>
    <button type="submit" formaction="${pageContext.request.contextPath}/ProcessEmailNotificaton.do">Notifications</button>
    <button type="submit" formaction="${pageContext.request.contextPath}/DocumentTemplates.do">Document templates</button>
</form>
</body>
</html>
