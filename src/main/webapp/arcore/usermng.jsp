<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>用户管理</title></head><body>
<h3>用户管理</h3>
<p>第 ${pageBean.pageIndex} / ${pageBean.pagecount} 页，共 ${pageBean.itemcount} 条</p>
<table><tr><th>id</th><th>用户名</th><th>邮箱</th><th>电话</th><th>手机</th></tr>
<% java.util.List us = (java.util.List) request.getAttribute("lsUserBeans"); if (us != null) for (Object o : us) { com.allarel.bean.UserInfoBean u = (com.allarel.bean.UserInfoBean) o; %>
<tr><td><%= u.getUserName() %></td><td><%= u.getProject() %></td><td><%= u.getEmail() %></td><td><%= u.getPhone() %></td><td><%= u.getMobile() %></td></tr>
<% } %></table>
</body></html>
