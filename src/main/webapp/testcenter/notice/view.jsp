<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><h3>${noticeForm.title}</h3>
<div class="contents">${noticeForm.contents}</div>
<div>重要性 ${noticeForm.significance} 状态 ${noticeForm.status} ${noticeForm.path}</div>
<% java.util.List fl = (java.util.List) request.getAttribute("fileList"); if (fl != null) for (Object f : fl) { pageContext.setAttribute("f", f); %><div class="file">${f}</div><% } %>
</body></html>
