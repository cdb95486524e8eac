<!DOCTYPE html>
<html>
<head><title>${item.name}</title></head>
<body>
<p class="name">${item.name}</p>
<p class="created">${stack.findString("item.created")!}</p>
<p><a href="item-edit.action?id=${item.id?c}">Edit</a> <a href="item-list.action">${action.getText("item.title")}</a></p>
</body>
</html>
