<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.BeanUtils"%>
<html>
<head><title>提交缺陷</title></head>
<body>
<h3>提交缺陷</h3>
<% Object bugInfobean = request.getAttribute("bugInfo"); %>
<p><%= bugInfobean == null ? "" : BeanUtils.describe(bugInfobean) %></p>
<% Object caseInfobean = request.getAttribute("caseInfo"); %>
<p><%= caseInfobean == null ? "" : BeanUtils.describe(caseInfobean) %></p>
</body>
</html>
