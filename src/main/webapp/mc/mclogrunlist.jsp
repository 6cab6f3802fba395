<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>执行历史</title></head>
<body>
<h3>执行历史</h3>
<table border="1">
<%
Object logRunListlist = request.getAttribute("logRunList");
if (logRunListlist instanceof Collection) {
	for (Object o : (Collection) logRunListlist) {
		Object p = (o instanceof Object[]) ? Arrays.toString((Object[]) o) : (o instanceof String || o instanceof Number) ? o : BeanUtils.describe(o);
%><tr><td><%= p %></td></tr><%
	}
}
%>
</table>
</body>
</html>
