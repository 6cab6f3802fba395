<%@ include file="/trans/head.jspf" %>
<h3>whine_add</h3>
<% show(out, uc, new String[]{"whine_queries_id","whine_queries_query_name","whine_cycle","whine_unit","whine_date","whine_hours","whine_minutes"}); %>
</body></html>
