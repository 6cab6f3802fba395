<%@ include file="/trans/head.jspf" %>
<h3>project_add</h3>
<% show(out, uc, new String[]{"project_table_name","project_table_status","project_table_description"}); %>
</body></html>
