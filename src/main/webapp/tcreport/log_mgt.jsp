<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>日志管理</title></head>
<body>
<h3>日志管理</h3>
<p id="info"><%= request.getAttribute("info") == null ? "" : request.getAttribute("info") %></p>
</body>
</html>
