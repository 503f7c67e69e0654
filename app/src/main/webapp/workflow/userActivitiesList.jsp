<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A simulation's work list (ShowWorkListSimulation.do): the simulation and the activities' state filter that the
     page's controller keeps in the session. --%>
<!DOCTYPE html>
<html>
<head><title>Work list</title></head>
<body>
<h1>Work list</h1>
<p>Simulation <span id="simulationId">${fn:escapeXml(simulationId)}</span>, activities: ${fn:escapeXml(sessionScope.activityState)}</p>
</body>
</html>
