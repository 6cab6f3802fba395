<%@ include file="/trans/head.jspf" %>
<h3>main</h3>
<% show(out, uc, new String[]{"current_project_id","my_role","myid","pageIndex","pageCount"}); %>
</body></html>
