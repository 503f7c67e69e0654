<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A stored file shown (ShowFile.do): its name, its class and the link that hands out its content. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(originalFilename)}</title></head>
<body>
<h1>${fn:escapeXml(originalFilename)}</h1>
<p>Document class ${fn:escapeXml(docClassId)}, file ${fn:escapeXml(fileId)} (${fn:escapeXml(extension)})</p>
<p><a href="${pageContext.request.contextPath}/ShowFile.do?fileName=${fn:escapeXml(param.fileName)}&amp;applet=1">Download</a></p>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/ReplaceFile.do?${_csrf.parameterName}=${_csrf.token}">
    <input type="hidden" name="docclassId" value="${fn:escapeXml(fileId)}"/>
    <input type="hidden" name="processKey" value="${fn:escapeXml(processId)}"/>
    <input type="hidden" name="activityId" value="${fn:escapeXml(activityId)}"/>
    <input type="file" name="theFile"/>
    <button type="submit">Replace</button>
</form>
</body>
</html>
