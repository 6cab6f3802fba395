<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><h3>通告列表</h3>
<table>
<% java.util.List list = (java.util.List) request.getAttribute("LIST"); if (list != null) for (Object n : list) { pageContext.setAttribute("n", n); %>
<tr class="notice"><td><a href="${pageContext.request.contextPath}/notice.do?method=doView&pk=${n.pkId}">${n.title}</a></td><td>${n.userName}</td><td>${n.createdDate}</td></tr>
<% } %>
</table></body></html>
