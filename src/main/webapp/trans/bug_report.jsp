<%@ include file="/trans/head.jspf" %>
<h3>bug_report</h3>
<% session.setAttribute("currentPage", "bug_report"); /* ZZMain 的上传(func=upload)据此返回本页 */ %>
<% show(out, uc, new String[]{"bug_table_id","bug_table_summary","bug_table_category","bug_table_priority","bug_table_severity","bug_text_table_description","bug_new_id","bug_table_platform","bug_table_os","bug_table_os_build"}); %>
</body></html>
