<!DOCTYPE html>
<html>
<head><title>${action.getText("item.title")}</title></head>
<body>
<h1>${action.getText("item.title")}</h1>
<p>${action.getText("example.booleans")}: <#list g_booleanMap?values as code>${action.getText(code)} </#list></p>
<p>${action.getText("example.publicKey")}: <code class="key">${Application["secure.publicKey"]}</code>
	<code class="exponent">${Application["secure.exponent"]}</code></p>
<table>
<#list list as row>
	<tr><td><a href="item-view.action?id=${row.id?c}">${row.name}</a></td><td>${(row.created?string("yyyy-MM-dd"))!}</td>
		<td><a href="item-edit.action?id=${row.id?c}">Edit</a> <a href="item-delete.action?id=${row.id?c}">Delete</a></td></tr>
</#list>
</table>
${pageInfo!}
<p><a href="item-add.action">Add</a> <a href="item-export.action">Export</a> <a href="logout.action">Logout</a></p>
</body>
</html>
