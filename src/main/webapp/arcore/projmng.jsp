<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>项目管理</title></head><body>
<h3>项目管理</h3>
<p>${pageBean}</p>
<p>${lsProjectBeans}</p>
</body></html>
