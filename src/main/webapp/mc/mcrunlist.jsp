<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<%@ taglib uri="/WEB-INF/tld/ixvavex-page.tld" prefix="pg"%>
<html>
<head><title>手工执行列表</title></head>
<body>
<h3>手工执行列表</h3>
<pg:pageCon property="allRunInfo" scope="request"/>
<table border="1">
<%
Object allRunInfolist = request.getAttribute("PageBaseInfo");
if (allRunInfolist instanceof Collection) {
	for (Object o : (Collection) allRunInfolist) {
		Object p = (o instanceof Object[]) ? Arrays.toString((Object[]) o) : (o instanceof String || o instanceof Number) ? o : BeanUtils.describe(o);
%><tr><td><%= p %></td></tr><%
	}
}
%>
</table>
<pg:page action="runList" method="changeList"/>
</body>
</html>
