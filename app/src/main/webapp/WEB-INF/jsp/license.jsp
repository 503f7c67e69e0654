<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The licence (LicenseAction): what is wrong with the licence in force, and the licence servlets that
     ActiveSessionFilter lets through without a licence: a file's preview (LicensePreview, which keeps a readable
     file), loading the file last previewed (LicenseLoad) and the restrictions in force (LicenseRestrictions). --%>
<!DOCTYPE html>
<html>
<head><title>License</title></head>
<body>
<h1>License</h1>
<p id="errorText">${fn:escapeXml(errorText)}</p>
<h2>Load a licence</h2>
<form id="licensePreview" method="post" enctype="multipart/form-data"
      action="${pageContext.request.contextPath}/com.valdador.pwfl.servlet.LicensePreview.customServlet?${_csrf.parameterName}=${_csrf.token}">
    <input type="file" name="license"/>
    <button type="submit">Preview</button>
</form>
<form id="licenseLoad" method="post" action="${pageContext.request.contextPath}/com.valdador.pwfl.servlet.LicenseLoad.customServlet">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <button type="submit">Load the previewed licence</button>
</form>
<p><a href="${pageContext.request.contextPath}/com.valdador.pwfl.servlet.LicenseRestrictions.customServlet">Restrictions in force</a></p>
<p><a href="${pageContext.request.contextPath}/Logout.do">Log out</a></p>
</body>
</html>
