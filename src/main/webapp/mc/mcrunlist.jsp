<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>手工执行列表</title></head>
<body>
<h3>手工执行列表</h3>
<table border="1">
<%
Object allRunInfolist = request.getAttribute("allRunInfo");
if (allRunInfolist instanceof Collection) {
	for (Object o : (Collection) allRunInfolist) {
		Object p = (o instanceof Object[]) ? Arrays.toString((Object[]) o) : (o instanceof String || o instanceof Number) ? o : BeanUtils.describe(o);
%><tr><td><%= p %></td></tr><%
	}
}
%>
</table>
</body>
</html>
