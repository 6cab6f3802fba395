<%@ page contentType="text/html; charset=UTF-8" import="com.lormeria.cbod.rptdata.RptData,com.lormeria.cbod.chart.ReportChart" %>
<%-- 缺陷统计图：projectId、startTime、endTime（yyyy-MM-dd）按日统计，图片经 /servlet/DisplayChart 取 --%>
<%
	String pid = request.getParameter("projectId");
	String start = request.getParameter("startTime");
	String end = request.getParameter("endTime");
	RptData rd = new RptData();
	rd.setDateindex(RptData.showDayDistance(start, end));
	rd.getDayDate(start, end);
	rd.getData(pid, start, end + " 23:59:59");
	String lang = session.getAttribute("language") + "";
	ReportChart pie = new ReportChart();
	ReportChart status = new ReportChart();
	for (int i = 0; i < rd.bug_severity.length; i++)
		if (rd.bug_severity[i] > 0) pie.setPieValue("severity " + (i + 1), rd.bug_severity[i]);
	for (int i = 0; i < rd.bug_status.length; i++)
		if (rd.bug_status[i] > 0) status.setBarStatus(rd.bug_status[i], "status " + (i + 1), lang);
	String img = request.getContextPath() + "/servlet/DisplayChart?filename=";
%>
<html><head><title>TestCenter</title></head><body>
<img id="severity" src="<%= img + pie.createPieChart(session) %>"/>
<img id="status" src="<%= img + status.createBugStatusChart(session) %>"/>
</body></html>
