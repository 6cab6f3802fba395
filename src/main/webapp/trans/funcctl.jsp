<%@ include file="/trans/head.jspf" %>
<h3>funcctl</h3>
<% show(out, uc, new String[]{"func_code","func_name","bean_name","input_pagename","is_local","auth"}); %>
</body></html>
