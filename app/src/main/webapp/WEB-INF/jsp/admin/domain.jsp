<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- A domain as it is added (AddingDomian, to AddDomain) or changed (EditDomain, to ChangeDomain): domainForm. --%>
<c:set var="form" value="${domainForm}"/>
<c:set var="target" value="${empty form.domainId ? 'AddDomain.do' : 'ChangeDomain.do'}"/>
<!DOCTYPE html>
<html>
<head><title>Domain</title></head>
<body>
<h1>Domain ${fn:escapeXml(form.domainName)}</h1>
<form method="post" action="${pageContext.request.contextPath}/${target}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <input type="hidden" name="domainId" value="${fn:escapeXml(form.domainId)}"/>
    <label>Name <input name="domainName" value="${fn:escapeXml(form.domainName)}"/></label>
    <label>Server <input name="domainServer" value="${fn:escapeXml(form.domainServer)}"/></label>
    <label>Port <input name="domainServerPort" value="${fn:escapeXml(form.domainServerPort)}"/></label>
    <label>Account <input name="domainUser" value="${fn:escapeXml(form.domainUser)}"/></label>
    <label>Password <input type="password" name="domainUserPassword"/></label>
    <label>Confirm password <input type="password" name="domainConfUserPassword"/></label>
    <label>Search base <input name="domainBaseSearch" value="${fn:escapeXml(form.domainBaseSearch)}"/></label>
    <label>User name template (%s) <input name="usernameTemplate" value="${fn:escapeXml(form.usernameTemplate)}"/></label>
    <label>SPNEGO realm <input name="domainSpnego" value="${fn:escapeXml(form.domainSpnego)}"/></label>
    <label>Login attribute <input name="usernameMapping" value="${fn:escapeXml(form.usernameMapping)}"/></label>
    <label>First name attribute <input name="firstnameMapping" value="${fn:escapeXml(form.firstnameMapping)}"/></label>
    <label>Last name attribute <input name="lastnameMapping" value="${fn:escapeXml(form.lastnameMapping)}"/></label>
    <label>E-mail attribute <input name="emailMapping" value="${fn:escapeXml(form.emailMapping)}"/></label>
    <label>Member attribute <input name="memberMapping" value="${fn:escapeXml(form.memberMapping)}"/></label>
    <label>Member-of attribute <input name="memberOfMapping" value="${fn:escapeXml(form.memberOfMapping)}"/></label>
    <label>User attribute <input name="userAttributeMapping" value="${fn:escapeXml(form.userAttributeMapping)}"/></label>
    <label>Group attribute <input name="groupAttributeMapping" value="${fn:escapeXml(form.groupAttributeMapping)}"/></label>
    <label>Number attribute <input name="numberMapping" value="${fn:escapeXml(form.numberMapping)}"/></label>
    <label>LDAPS <input type="checkbox" name="ldapOverSsl" value="true" ${form.ldapOverSsl ? 'checked' : ''}/></label>
    <label>StartTLS <input type="checkbox" name="startTLS" value="true" ${form.startTLS ? 'checked' : ''}/></label>
    <button type="submit">Save</button>
</form>
</body>
</html>
