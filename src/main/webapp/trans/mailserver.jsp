<%@ include file="/trans/head.jspf" %>
<h3>mailserver</h3>
<% show(out, uc, new String[]{"mail_protocol","mail_host","mail_port","mail_user","mail_auth","mail_url"}); %>
</body></html>
