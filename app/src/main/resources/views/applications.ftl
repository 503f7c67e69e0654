<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Applications</title></head>
<body>
<h1>Applications</h1>
<div id="applications" data-api="${springMacroRequestContext.contextPath}/api/applications"></div>
</body>
</html>
