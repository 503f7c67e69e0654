<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The active fields of a search view (GetViewVariableList.do): each one's id and name (viewVariableList). --%>
<!DOCTYPE html>
<html>
<head><title>View variables</title></head>
<body>
<ul id="viewVariables">
    <c:forEach items="${viewVariableList}" var="variable">
        <li id="${fn:escapeXml(variable.variableId)}">${fn:escapeXml(variable.variableName)}</li>
    </c:forEach>
</ul>
</body>
</html>
