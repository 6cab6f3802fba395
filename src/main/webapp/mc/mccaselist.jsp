<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>执行的用例</title></head>
<body>
<h3>执行的用例</h3>
<table border="1">
<%
Object caseListlist = request.getAttribute("caseList");
if (caseListlist instanceof Collection) {
	for (Object o : (Collection) caseListlist) {
		Object p = (o instanceof Object[]) ? Arrays.toString((Object[]) o) : (o instanceof String || o instanceof Number) ? o : BeanUtils.describe(o);
%><tr><td><%= p %></td></tr><%
	}
}
%>
</table>
</body>
</html>
