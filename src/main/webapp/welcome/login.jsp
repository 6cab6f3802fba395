<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>TestCenter</title></head>
<body>
<h2>TestCenter</h2>
<form action="<%=request.getContextPath()%>/login.do" method="post">
  <input type="hidden" name="oper" value="login"/>
  <input type="hidden" name="isAutoLogin" value="0"/>
  <input type="hidden" name="language" value="zh_CN"/>
  <p>用户名 <input type="text" name="username"/></p>
  <p>密码 <input type="password" name="password"/></p>
  <p><input type="submit" value="登录"/></p>
</form>
</body>
</html>
