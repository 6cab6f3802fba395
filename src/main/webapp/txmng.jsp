<%@ include file="/trans/head.jspf" %>
<h3>txmng</h3>
<form method="post" action="<%= request.getContextPath() %>/servlet/ZZMain?func=txmng">
<% show(out, uc, new String[]{"func_code","func_name","bean_name","input_pagename","system_id","subsystem_id","is_local","auth"}); %>
</form>
</body></html>
