<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- After a document from the archive is added to a process: back to the activity it was added from. --%>
<!DOCTYPE html>
<html>
<head><title>Documents of the task</title></head>
<body>
<p>Document ${fn:escapeXml(param.fileId)}, process ${fn:escapeXml(param.processId)}</p>
<p><a href="${pageContext.request.contextPath}/ProcesActivity.do?processKey=${fn:escapeXml(param.processId)}&amp;activityId=${fn:escapeXml(param.activityId)}">Task</a></p>
</body>
</html>
