<%@ include file="/trans/head.jspf" %>
<h3>filter</h3>
<% show(out, uc, new String[]{"filters_table_id","filters_table_name","filters_table_filter_string","filtersql"}); %>
</body></html>
