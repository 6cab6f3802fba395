<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><h3>通告</h3><div>${UserName}</div>
<iframe src="${pageContext.request.contextPath}/notice.do?method=doQuery"></iframe>
</body></html>
