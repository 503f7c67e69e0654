<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's operation panel: its name and description (GetOperationPanelFormAction). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Operation panel</title></head>
<body>
<h1>Operation panel</h1>
<form method="post" action="${ctx}/SaveOperationPanel.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <label>Name <input name="panelName" value="${fn:escapeXml(operationPanelForm.panelName)}"/></label>
    <label>Description <input name="panelDescription" value="${fn:escapeXml(operationPanelForm.panelDescription)}"/></label>
    <button type="submit">Save</button>
</form>
<p><a href="${ctx}/GetOperationPanelParametersForm.do">New element</a> |
<a href="${ctx}/ShowWorkListAction.do">Work list</a></p>
</body>
</html>
