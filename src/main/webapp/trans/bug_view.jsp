<%@ include file="/trans/head.jspf" %>
<h3>bug_view</h3>
<% show(out, uc, new String[]{"bug_table_id","bug_table_summary","bug_table_status","bug_table_priority","bug_table_severity","bug_table_handler_id","bug_text_table_description","curr_activity_id"}); %>
</body></html>
