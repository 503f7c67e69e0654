<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The login page (LoginAction): the credentials go to UserAuthorizationServlet, which answers in JSON; on success the
     browser goes on to redirectUrl. --%>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<c:if test="${not empty message}"><p>${fn:escapeXml(message)}</p></c:if>
<c:if test="${not hideLoginForm}">
<form id="loginForm" method="post" action="${pageContext.request.contextPath}/com.talrarex.servlet.authorization.UserAuthorizationServlet.customServlet"
      data-redirect="${pageContext.request.contextPath}${fn:escapeXml(redirectUrl)}">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
    <p><label>User name <input type="text" name="username" autofocus/></label></p>
    <p><label>Password <input type="password" name="password"/></label></p>
    <c:if test="${setDomain == 'TRUE'}">
        <p><label>Domain <select name="domainId">
            <option value="plusworkflow">-</option>
            <c:forEach items="${alDomains}" var="domain">
                <option value="${domain.id}">${fn:escapeXml(domain.domainName)}</option>
            </c:forEach>
        </select></label></p>
    </c:if>
    <p><button type="submit">Log in</button></p>
</form>
<p id="loginResult"></p>
<script>
document.getElementById('loginForm').addEventListener('submit', function (event) {
    event.preventDefault();
    fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
        .then(function (response) { return response.json(); })
        .then(function (result) {
            if (result.success) {
                window.location.href = document.getElementById('loginForm').dataset.redirect;
            } else {
                document.getElementById('loginResult').textContent = result.msg || 'Login refused';
            }
        });
});
</script>
</c:if>
</body>
</html>
