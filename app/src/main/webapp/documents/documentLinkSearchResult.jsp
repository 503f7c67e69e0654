<%@ page contentType="text/html;charset=UTF-8" %>
<%-- A document set's search results (DocumentsLinkSearchController): the set of the page's path searched through
     SearchLinks.do (lines[0] the set's id). --%>
<!DOCTYPE html>
<html>
<head><title>Documents</title></head>
<body>
<form id="search" method="post" action="${pageContext.request.contextPath}/SearchLinks.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" id="linkId" name="lines[0].varValue"/>
    <p><button type="submit">Search</button></p>
</form>
<script>document.getElementById('linkId').value = location.pathname.match(/links\/(\d+)\/search/)[1];</script>
</body>
</html>
