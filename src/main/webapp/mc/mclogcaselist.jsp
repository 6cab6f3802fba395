<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>用例日志</title></head>
<body>
<h3>用例日志</h3>
<% Object logRunInfobean = request.getAttribute("logRunInfo"); %>
<p><%= logRunInfobean == null ? "" : BeanUtils.describe(logRunInfobean) %></p>
<table border="1">
<%
Object logCaseListlist = request.getAttribute("logCaseList");
if (logCaseListlist instanceof Collection) {
	for (Object o : (Collection) logCaseListlist) {
		Object p = (o instanceof Object[]) ? Arrays.toString((Object[]) o) : (o instanceof String || o instanceof Number) ? o : BeanUtils.describe(o);
%><tr><td><%= p %></td></tr><%
	}
}
%>
</table>
</body>
</html>
