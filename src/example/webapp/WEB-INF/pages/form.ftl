<!DOCTYPE html>
<html>
<head><title>${action.getText("item.title")}</title></head>
<body>
<form class="item" action="item-<#if id gt 0>edit<#else>add</#if>.action" method="post">
	<input type="hidden" name="id" value="${id?c}"/>
	<input type="hidden" name="finished" value="true"/>
	<label>${action.getText("item.name")} <input name="item.name" value="${(item.name)!}"/></label>
	<label>${action.getText("item.created")} <input name="item.created" value="${(item.created?string("yyyy-MM-dd"))!}"/></label>
	<button type="submit">Save</button>
</form>
</body>
</html>
