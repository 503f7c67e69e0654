<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A simulated activity (ProcessActivitySimulation.do, SimulationFormService.decorateRequestWithForm): its process and
     definitions, and the form the simulation's form builder made (valdadorForm). --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(activityName)}</title></head>
<body>
<h1>${fn:escapeXml(processName)}: ${fn:escapeXml(activityName)}</h1>
<p id="message">${fn:escapeXml(message)}</p>
<p>Simulation ${fn:escapeXml(simulationId)}: process ${fn:escapeXml(processId)} (${fn:escapeXml(processDefId)}, package
${fn:escapeXml(packageId)} ${fn:escapeXml(packageVersion)}), activity ${fn:escapeXml(activityId)} (${fn:escapeXml(activityDefId)}),
user ${fn:escapeXml(realusername)}</p>
<pre id="valdadorForm">${fn:escapeXml(valdadorForm)}</pre>
</body>
</html>
