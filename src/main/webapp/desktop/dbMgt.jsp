<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>数据库备份</title></head>
<body>
<h3>数据库备份</h3>
<p id="backInfo"><%= request.getAttribute("backInfo") == null ? "" : request.getAttribute("backInfo") %></p>
<p id="recoverInfo"><%= request.getAttribute("recoverInfo") == null ? "" : request.getAttribute("recoverInfo") %></p>
</body>
</html>
