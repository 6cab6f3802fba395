<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>用例分配</title></head>
<body>
<h3>用例分配</h3>
<table border="1">
<%
Object projectUserlist = request.getAttribute("projectUser");
if (projectUserlist instanceof Collection) {
	for (Object o : (Collection) projectUserlist) {
		Object p = (o instanceof Object[]) ? Arrays.toString((Object[]) o) : (o instanceof String || o instanceof Number) ? o : BeanUtils.describe(o);
%><tr><td><%= p %></td></tr><%
	}
}
%>
</table>
</body>
</html>
