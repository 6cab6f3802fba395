<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>TestCenter</title></head><body>forbidden</body></html>
