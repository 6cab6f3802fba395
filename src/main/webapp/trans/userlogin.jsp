<%@ include file="/trans/head.jspf" %>
<h3>userlogin</h3>
<% show(out, uc, new String[]{"user_table_username","current_project_id"}); %>
</body></html>
