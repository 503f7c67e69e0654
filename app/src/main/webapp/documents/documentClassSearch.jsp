<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A document class's search form (DocumentsClassesSearchRoutingController): documentClassId's indexes, read from the
     API, as the lines SearchDocClasses.do reads (line 0 the class). --%>
<!DOCTYPE html>
<html>
<head><title>Search</title></head>
<body>
<form id="search" method="post" action="${pageContext.request.contextPath}/SearchDocClasses.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="source" value="search"/>
    <input type="hidden" name="lines[0].varName" value="DocClassId"/>
    <input type="hidden" id="documentClassId" name="lines[0].varValue" value="${fn:escapeXml(documentClassId)}"/>
    <div id="indexes"></div>
    <p>Owner <input name="author"/> From <input name="dateStart"/> To <input name="dateFinish"/></p>
    <p><button type="submit">Search</button></p>
</form>
<script>
fetch('${pageContext.request.contextPath}/api/documents/search/classes/' + encodeURIComponent(document.getElementById('documentClassId').value) + '/indexes',
        {headers: {'Accept': 'application/json'}})
    .then(response => response.json()).then(result => (result.data || result).forEach((index, i) => {
        const line = 'lines[' + (i + 1) + '].';
        document.getElementById('indexes').insertAdjacentHTML('beforeend', '<p><label></label> <input name="' + line + 'varValue"/>'
            + ['varID', 'varName'].map(f => '<input type="hidden" name="' + line + f + '" value="' + index.id + '"/>').join('')
            + '<input type="hidden" name="' + line + 'varType" value="' + index.value.type.toLowerCase().replace('datetime', 'dateTime') + '"/><input type="hidden" name="' + line + 'varShow" value="on"/></p>');
        document.querySelectorAll('#indexes label')[i].textContent = index.name;
    }));
</script>
</body>
</html>
