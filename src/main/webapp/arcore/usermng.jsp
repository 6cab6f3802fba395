<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>用户管理</title></head><body>
<h3>用户管理</h3>
<p>${pageBean}</p>
<p>${lsUserBeans}</p>
</body></html>
