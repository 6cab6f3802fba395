<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>TestCenter</title></head><body>
<p>请先登录：<a href="${pageContext.request.contextPath}/arLogin.do?oper=tologin">登录</a></p>
</body></html>
