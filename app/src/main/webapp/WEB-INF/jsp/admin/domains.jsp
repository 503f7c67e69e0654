<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The domains, LDAP servers users sign in through and are imported from (Domains, AddDomain, ChangeDomain: alDomains). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Domains</title></head>
<body>
<h1>Domains</h1>
<p id="message" class="${fn:escapeXml(messageType)}">${fn:escapeXml(message)}</p>
<table id="domains">
    <tr><th>Id</th><th>Name</th><th>Server</th><th>Port</th><th>Account</th><th>Search base</th></tr>
    <c:forEach items="${alDomains}" var="domain">
        <tr>
            <td>${domain.id}</td>
            <td><a href="${ctx}/EditDomain.do?domainId=${domain.id}">${fn:escapeXml(domain.domainName)}</a></td>
            <td>${fn:escapeXml(domain.domainServerAdres)}</td>
            <td>${domain.domainServerPort}</td>
            <td>${fn:escapeXml(domain.domainUser)}</td>
            <td>${fn:escapeXml(domain.domainBaseSearch)}</td>
        </tr>
    </c:forEach>
</table>
<p><a href="${ctx}/AddingDomian.do">New domain</a> <a href="${ctx}/UsersAdmin.do">Users</a></p>
</body>
</html>
