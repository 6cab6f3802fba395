<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>登录</title></head><body>
<h3>登录</h3>
<p>${error}</p>
<form action="${pageContext.request.contextPath}/arLogin.do" method="post">
<input type="hidden" name="oper" value="login2"/>
用户名 <input name="userName"/> 密码 <input type="password" name="passWd"/>
<select name="project"><option value="">-</option><% java.util.List ps = (java.util.List) request.getAttribute("lsProjectBeans"); if (ps != null) for (Object o : ps) { com.allarel.bean.TextInfoBean p = (com.allarel.bean.TextInfoBean) o; %><option value="<%= p.getCode() %>"><%= p.getLabel() %></option><% } %></select>
<input type="submit" value="登录"/>
</form>
</body></html>
