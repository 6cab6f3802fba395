<%@ include file="/trans/head.jspf" %>
<h3>bug_update</h3>
<% show(out, uc, new String[]{"bug_table_id","bug_table_summary","bug_table_status","bug_text_table_description"}); %>
</body></html>
