<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A search saved as the user's view (SaveSearchFormAction): its name. --%>
<!DOCTYPE html>
<html>
<head><title>Search saved</title></head>
<body>
<p id="message" class="success">${fn:escapeXml(searchForm.searchName)}</p>
<p><a href="${pageContext.request.contextPath}/WorkflowViews.do">Views</a></p>
</body>
</html>
