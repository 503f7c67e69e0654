<%@ page contentType="text/xml;charset=UTF-8" %><%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %><%--
 An autoupdate's answer (the extensions' actions): each AjaxRespone of alParams as an item, its form field and its value.
--%><?xml version="1.0" encoding="UTF-8" ?><ajax-response><response><c:forEach var="item" items="${alParams}"><item><name>${fn:escapeXml(item.name)}</name><value>${fn:escapeXml(item.value)}</value></item></c:forEach></response></ajax-response>
