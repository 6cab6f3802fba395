<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>修改用户</title></head><body>
<h3>修改用户</h3>
<p>${userForm.id} ${userForm.userName} ${userForm.email} ${userForm.phone} ${userForm.mobile} ${userForm.jbtsPri}</p>
<p>${jbtsRoleBeans}</p>
</body></html>
