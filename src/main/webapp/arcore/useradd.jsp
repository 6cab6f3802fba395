<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>新增用户</title></head><body>
<h3>新增用户</h3>
<select name="jbtsPri"><% java.util.List rs = (java.util.List) request.getAttribute("jbtsRoleBeans"); if (rs != null) for (Object o : rs) { com.allarel.bean.KeyValueBean r = (com.allarel.bean.KeyValueBean) o; %><option value="<%= r.getKey() %>"><%= r.getValue() %></option><% } %></select>
</body></html>
