<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The elements of the user's operation panel (alOperationPanelParams) after one is saved or deleted. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Operation panel</title></head>
<body>
<h1>Operation panel</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="elements">
    <tr><th>Position</th><th>Name</th><th>Type</th><th>Element</th><th>Counted</th><th></th></tr>
    <c:forEach items="${alOperationPanelParams}" var="element">
        <tr>
            <td>${element.position}</td>
            <td><a href="${ctx}/GetOperationPanelParametersForm.do?source=ChangePanelParameter&amp;parameterId=${element.id}">${fn:escapeXml(element.name)}</a></td>
            <td>${fn:escapeXml(element.elementTypeView)}</td>
            <td>${fn:escapeXml(element.elementViewName)}</td>
            <td>${element.isCounted}</td>
            <td><a href="${ctx}/DeleteOperationPanelParameter.do?parameterId=${element.id}">delete</a></td>
        </tr>
    </c:forEach>
</table>
<p>${pageSize} a page</p>
<p><a href="${ctx}/GetOperationPanelParametersForm.do">New element</a></p>
</body>
</html>
