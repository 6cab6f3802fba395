<%@ include file="/trans/head.jspf" %>
<h3>user_list</h3>
<% show(out, uc, new String[]{"user_table_id","user_table_username","pageIndex","pageCount"}); %>
</body></html>
