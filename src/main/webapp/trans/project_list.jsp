<%@ include file="/trans/head.jspf" %>
<h3>project_list</h3>
<% show(out, uc, new String[]{"project_table_id","project_table_name","pageIndex","pageCount"}); %>
</body></html>
