<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>新增用户</title></head><body>
<h3>新增用户</h3>
<p>${jbtsRoleBeans}</p>
</body></html>
