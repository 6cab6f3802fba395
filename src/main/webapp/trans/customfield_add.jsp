<%@ include file="/trans/head.jspf" %>
<h3>customfield_add</h3>
<% show(out, uc, new String[]{"custom_field_table_name","custom_field_table_type"}); %>
</body></html>
