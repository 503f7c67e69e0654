<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A tab of the system's configuration (SystemConfig) without a screen of its own (struts-config.xml's forward names
     it): its name ("tab") and what the program answers at the tab's path "api", which the page reads in the
     administrator's browser. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(param.tab)}</title></head>
<body>
<h1>${fn:escapeXml(param.tab)}</h1>
<p><a href="${ctx}/SystemConfig.do">System configuration</a></p>
<c:if test="${not empty param.api}">
    <pre id="data" data-api="${fn:escapeXml(ctx)}${fn:escapeXml(param.api)}"></pre>
    <script>
        var data = document.getElementById('data');
        fetch(data.dataset.api, {headers: {'Accept': 'application/json'}})
            .then(function (response) { return response.text(); })
            .then(function (text) { data.textContent = text; });
    </script>
</c:if>
</body>
</html>
