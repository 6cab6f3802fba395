<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>修改项目</title></head><body>
<h3>修改项目</h3>
<p>${form.id} ${form.name} ${form.file_path} ${form.desc} ${ppid}</p>
<p>${projectTable}</p>
</body></html>
