<!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<p class="error">${(rsp.msg)!}</p>
<p><a href="item-list.action">${action.getText("item.title")}</a></p>
</body>
</html>
