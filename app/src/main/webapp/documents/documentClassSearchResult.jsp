<%@ page contentType="text/html;charset=UTF-8" %>
<%-- A document class's search results (DocumentsClassesSearchController): the class's documents read from the API
     (documents/class/search/{id}/results) for the class of the page's path. --%>
<!DOCTYPE html>
<html>
<head><title>Documents</title></head>
<body>
<p>Found: <span id="total"></span></p>
<ul id="documents"></ul>
<script>
<%@ include file="/WEB-INF/jsp/foundDocuments.jspf" %>
const classId = location.pathname.match(/classes\/(\d+)\/search/)[1];
fetch('${pageContext.request.contextPath}/api/documents/class/search/' + classId + '/results', {method: 'POST',
    headers: {'Accept': 'application/json', 'Content-Type': 'application/json', '${_csrf.headerName}': '${_csrf.token}'}, body: JSON.stringify({indexFilters: [], additionalFilters: []})})
    .then(response => response.json()).then(listDocuments);
</script>
</body>
</html>
