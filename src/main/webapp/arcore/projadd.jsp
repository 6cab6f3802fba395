<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>新增项目</title></head><body>
<h3>新增项目</h3>
<p>${projectTable}</p>
</body></html>
