<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An element of the user's operation panel, new or to change (GetOperationPanelParametersFormAction). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Operation panel element</title></head>
<body>
<h1>Operation panel element</h1>
<c:set var="element" value="${operationPanelParametersForm}"/>
<form method="post" action="${ctx}/SaveOperationPanelParameters.do?source=${fn:escapeXml(source)}&amp;parameterId=${fn:escapeXml(parameterId)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="panelId" value="${fn:escapeXml(element.panelId)}"/>
    <label>Name <input name="name" value="${fn:escapeXml(element.name)}"/></label>
    <label>Type and element (type|parameter) <input name="typeParameter" value="${fn:escapeXml(element.typeParameter)}"/></label>
    <span id="typeName">${fn:escapeXml(element.type)} ${fn:escapeXml(element.typeParameterName)}</span>
    <label>Position <input name="position" value="${fn:escapeXml(element.position)}"/></label>
    <label><input type="checkbox" name="isCounted" value="true"<c:if test="${element.isCounted}"> checked</c:if>/> counted</label>
    <button type="submit">Save</button>
</form>
</body>
</html>
