<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>操作失败</title></head><body>
<h3>操作失败</h3>
<p>操作失败</p>
</body></html>
