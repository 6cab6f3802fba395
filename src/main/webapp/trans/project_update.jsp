<%@ include file="/trans/head.jspf" %>
<h3>project_update</h3>
<% show(out, uc, new String[]{"project_table_id","project_table_name","project_table_status","project_table_description","project_table_view_state"}); %>
</body></html>
