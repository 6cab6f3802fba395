<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><h3>修改通告</h3>
<form action="${pageContext.request.contextPath}/notice.do" method="post" enctype="multipart/form-data">
<input type="hidden" name="method" value="doModify"/><input type="hidden" name="noticeId" value="${noticeForm.pkId}"/><input type="hidden" name="pkId" value="${noticeForm.pkId}"/>
标题 <input name="title" value="${noticeForm.title}"/><br/>
内容 <textarea name="contents">${noticeForm.contents}</textarea><br/>
重要性 <input name="significance" value="${noticeForm.significance}"/> 状态 <input name="status" value="${noticeForm.status}"/><br/>
附件 <input type="file" name="theFile"/> ${FileMessage}<br/>
<input type="submit" value="保存"/>
</form>
<% java.util.List fl = (java.util.List) request.getAttribute("fileList"); if (fl != null) for (Object f : fl) { pageContext.setAttribute("f", f); %><div class="file">${f}</div><% } %>
</body></html>
