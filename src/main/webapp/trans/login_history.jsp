<%@ include file="/trans/head.jspf" %>
<h3>login_history</h3>
<% show(out, uc, new String[]{"user_table_username","pageIndex","pageCount"}); %>
</body></html>
