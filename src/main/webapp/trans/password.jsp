<%@ include file="/trans/head.jspf" %>
<h3>password</h3>
<% show(out, uc, new String[]{"user_table_id","user_table_username"}); %>
</body></html>
