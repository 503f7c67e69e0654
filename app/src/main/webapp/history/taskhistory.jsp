<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A simulated activity's details (ActivityDetailsSimulation.do, SimulationFormService.decorateRequestWithActivityDetails):
     its process and definitions, and its form as the simulation's form builder made it for the history (valdadorForm). --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(activityName)}</title></head>
<body>
<h1>${fn:escapeXml(processName)}: ${fn:escapeXml(activityName)}</h1>
<p>Simulation ${fn:escapeXml(simulationId)}: process ${fn:escapeXml(processId)} (${fn:escapeXml(processDefId)}), activity
${fn:escapeXml(activityId)} (${fn:escapeXml(activityDefId)})</p>
<p>Editable: ${allowPlusNextEdit}</p>
<pre id="valdadorForm">${fn:escapeXml(valdadorForm)}</pre>
</body>
</html>
