<%@ include file="/trans/head.jspf" %>
<h3>customfield_update</h3>
<% show(out, uc, new String[]{"custom_field_table_id","custom_field_table_name","custom_field_table_type","custom_field_table_possible_values","custom_field_table_default_value"}); %>
</body></html>
