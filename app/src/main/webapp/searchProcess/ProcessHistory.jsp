<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A simulated process's history (ProcessHistorySimulation.do, SimulationFormService.decorateRequestWithProcessHistory):
     the process and its definition. --%>
<!DOCTYPE html>
<html>
<head><title>${fn:escapeXml(processName)}</title></head>
<body>
<h1>${fn:escapeXml(processName)}</h1>
<p>Simulation ${fn:escapeXml(simulationId)}: process ${fn:escapeXml(processId)} (${fn:escapeXml(processDefId)})</p>
</body>
</html>
