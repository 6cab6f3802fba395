<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>用例执行</title></head>
<body>
<h3>用例执行</h3>
<% Object caseInfobean = request.getAttribute("caseInfo"); %>
<p><%= caseInfobean == null ? "" : BeanUtils.describe(caseInfobean) %></p>
<p id="FileMessage"><%= request.getAttribute("FileMessage") == null ? "" : request.getAttribute("FileMessage") %></p>
</body>
</html>
