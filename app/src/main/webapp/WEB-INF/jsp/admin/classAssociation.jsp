<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Associating a document class with another (AddingNewClassAssociation: docclassId); the association is stored
     through the API's document class associations. --%>
<!DOCTYPE html>
<html>
<head><title>New association</title></head>
<body>
<h1>New association of document class <span id="docclassId">${fn:escapeXml(docclassId)}</span></h1>
</body>
</html>
