<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's delegations (UserDelegationsAction; AddDelegation.do, SearchDelegation.do, DeleteDelegation.do): the list,
     each deletable one with its link, and the form that adds or searches one ("*" for any process or participant). --%>
<!DOCTYPE html>
<html>
<head><title>Delegations</title></head>
<body>
<h1>Delegations</h1>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="delegations">
    <tr><th>Process</th><th>Participant</th><th>Substituted</th><th>Substitute</th><th>From</th><th>To</th><th></th></tr>
    <c:forEach items="${alDelegations}" var="d">
        <tr><td>${fn:escapeXml(d.processDefName)}</td><td>${fn:escapeXml(d.roleName)}</td>
            <td>${fn:escapeXml(d.substitutedFullName)}</td><td>${fn:escapeXml(d.substituteFullName)}</td>
            <td>${fn:escapeXml(d.startDate)}</td><td>${fn:escapeXml(d.finishDate)}</td>
            <td><c:if test="${d.deletable}"><a href="${ctx}/DeleteDelegation.do?delegationId=${d.id}">Delete</a></c:if></td></tr>
    </c:forEach>
</table>
<form method="post" action="${ctx}/AddDelegation.do">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input name="processName" value="*"/> <input name="participantName" value="*"/>
    <input name="usernameId"/> <input name="delegatedUserName"/>
    <input name="startDate" placeholder="YYYY-MM-DD"/> <input name="finishDate" placeholder="YYYY-MM-DD"/>
    <button type="submit">Add</button>
    <button type="submit" formaction="${ctx}/SearchDelegation.do">Search</button>
</form>

<p><a href="${ctx}/ShowWorkListAction.do">Work list</a> |
<a href="${ctx}/Logout.do">Log out</a></p>
</body>
</html>
