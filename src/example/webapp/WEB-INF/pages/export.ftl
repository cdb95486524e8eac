id,name,created
<#list list as row>
${row.id?c},${row.name},${(row.created?string("yyyy-MM-dd"))!}
</#list>
