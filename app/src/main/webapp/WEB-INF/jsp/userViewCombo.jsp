<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The user's views menu (GetUserViews.do): each entry (alUserViewItems) under the entry it belongs to, by level. --%>
<!DOCTYPE html>
<html>
<head><title>Views</title></head>
<body>
<ul id="userViews">
    <c:forEach items="${alUserViewItems}" var="item">
        <li id="${fn:escapeXml(item.viewId)}" data-parent="${fn:escapeXml(item.parentId)}" style="margin-left:${item.level}em">
            <c:if test="${not empty item.icon}"><img src="${pageContext.request.contextPath}/${fn:escapeXml(item.icon)}" alt=""/></c:if>
            ${fn:escapeXml(item.viewName)}
        </li>
    </c:forEach>
</ul>
</body>
</html>
