<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>执行详情</title></head>
<body>
<h3>执行详情</h3>
<% Object RunInfobean = request.getAttribute("RunInfo"); %>
<p><%= RunInfobean == null ? "" : BeanUtils.describe(RunInfobean) %></p>
</body>
</html>
