<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- An index of a document class as it is shown for editing (EditIndex: indexForm). --%>
<!DOCTYPE html>
<html>
<head><title>Index ${fn:escapeXml(indexForm.indexName)}</title></head>
<body>
<h1>Index ${fn:escapeXml(indexForm.indexName)}</h1>
<dl id="index">
    <dt>Id</dt><dd>${fn:escapeXml(indexForm.linkId)}</dd>
    <dt>Document class</dt><dd>${fn:escapeXml(indexForm.docclassId)}</dd>
    <dt>Name</dt><dd>${fn:escapeXml(indexForm.indexName)}</dd>
    <dt>Description</dt><dd>${fn:escapeXml(indexForm.indexDescription)}</dd>
    <dt>Type</dt><dd>${fn:escapeXml(indexForm.indexType)}</dd>
    <dt>Values</dt><dd>${fn:escapeXml(indexForm.indexValue)}</dd>
</dl>
</body>
</html>
