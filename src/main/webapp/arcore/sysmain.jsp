<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>系统主页</title></head><body>
<h3>系统主页</h3>
<p>用户: ${sessionScope.userName} 当前项目: ${sessionScope.currentProjectId}</p>
<p>项目: ${sessionScope.lsAllProjects}</p>
</body></html>
