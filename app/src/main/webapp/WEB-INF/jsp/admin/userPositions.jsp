<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The positions of a user after one was given to it (ChangeUser: positionInfo). --%>
<ul id="positions">
    <c:forEach items="${positionInfo}" var="position">
        <li>${fn:escapeXml(position.m_sPositionId)} ${fn:escapeXml(position.m_sPositionName)}</li>
    </c:forEach>
</ul>
