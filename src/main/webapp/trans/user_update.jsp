<%@ include file="/trans/head.jspf" %>
<h3>user_update</h3>
<% show(out, uc, new String[]{"user_table_id","user_table_username","user_table_realname","user_table_email","user_table_access_level","user_table_enabled"}); %>
</body></html>
