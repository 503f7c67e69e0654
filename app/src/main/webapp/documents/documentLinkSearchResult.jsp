<%@ page contentType="text/html;charset=UTF-8" %>
<%-- A document set's search results (DocumentsLinkSearchController): the set's documents read from the API
     (documents/links/search/{id}/results) in the set's classes (links/search/{id}/classes) for the set of the page's path. --%>
<!DOCTYPE html>
<html>
<head><title>Documents</title></head>
<body>
<p>Found: <span id="total"></span></p>
<ul id="documents"></ul>
<script>
<%@ include file="/WEB-INF/jsp/foundDocuments.jspf" %>
const linkId = location.pathname.match(/links\/(\d+)\/search/)[1];
fetch('${pageContext.request.contextPath}/api/links/search/' + linkId + '/classes', {headers: {'Accept': 'application/json'}})
    .then(response => response.json()).then(classes => fetch('${pageContext.request.contextPath}/api/documents/links/search/' + linkId + '/results', {method: 'POST',
        headers: {'Accept': 'application/json', 'Content-Type': 'application/json', '${_csrf.headerName}': '${_csrf.token}'},
        body: JSON.stringify({linkFilters: [], documentClasses: classes, addToArchiveDate: {value: {}}})}))
    .then(response => response.json()).then(listDocuments);
</script>
</body>
</html>
