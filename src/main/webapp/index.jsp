<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>TestCenter</title></head><body><a href="<%= request.getContextPath() %>/welcome/login.jsp">login</a></body></html>
