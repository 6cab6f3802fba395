<%@ include file="/trans/head.jspf" %>
<h3>customfield_list</h3>
<% show(out, uc, new String[]{"custom_field_table_id","custom_field_table_name"}); %>
</body></html>
