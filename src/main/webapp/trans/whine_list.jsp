<%@ include file="/trans/head.jspf" %>
<h3>whine_list</h3>
<% show(out, uc, new String[]{"whine_schedules_mailto","whine_schedules_run_day","whine_schedules_run_time","whine_schedules_run_next"}); %>
</body></html>
