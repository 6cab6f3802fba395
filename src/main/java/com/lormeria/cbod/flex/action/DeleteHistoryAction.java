/*
 * Struts action that forwards a paged, filtered history query to the registry's MapStringJsonQuery
 * service and writes back the JSON it returns, localized to the session user's language.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.MapStringJsonQuery;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteHistoryAction extends BaseAction {
    MapStringJsonQuery historyService = ServiceRegistry.getInstance().getMapStringJsonQuery();

    public ActionForward queryAll(ActionMapping mapping,
                                  ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String lang = this.getUserSummary(request).getLang();
        JSONObject json = new JSONObject();
        JSONObject pageSorts = new JSONObject();
        Map<String, String> orderBys = new HashMap<String, String>();

        // Paging values are forwarded as the raw request strings and are not parsed here.
        pageSorts.put("projectId", request.getParameter("projectId"));
        pageSorts.put("pageIndex", request.getParameter("pageIndex"));
        pageSorts.put("pageCount", request.getParameter("pageCount"));

        // Despite the map's name it carries filters: the object name is always added, while the
        // time bounds are added only when present and non-empty.
        orderBys.put("objectName", Ixvavex.getUTFString(request.getParameter("objectName")));

        // A date-only start is widened to the first second of its day and the end to the last
        // second, so a start and end of day D become D 00:00:00 and D 23:59:59 and the whole day
        // is included.
        if (request.getParameter("startTime") != null && !"".equals(request.getParameter("startTime")))
            orderBys.put("startTime", request.getParameter("startTime") + " 00:00:00");

        if (request.getParameter("endTime") != null && !"".equals(request.getParameter("endTime")))
            orderBys.put("endTime", request.getParameter("endTime") + " 23:59:59");

        writeResponse(response, historyService.queryHistory(orderBys, pageSorts, lang).toString());
        return null;
    }
}
