/*
 * Struts handlers for per-project attribute definitions. Each one copies request parameters into a
 * JSONObject, calls ValueLookupService (all but getAllProject also pass the session language), and
 * writes the returned JSON with writeResponse. Every handler returns null, so no Struts forward
 * follows the written body.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ValueLookupService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAttributeAction extends BaseAction {

	/**
	 * Fetched once from the ServiceRegistry singleton when the action is built and shared by every
	 * handler call on this instance.
	 */
	private ValueLookupService attributeService = ServiceRegistry.getInstance().getValueLookupService();

	public ActionForward getAllProjectAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		// obj is replaced by the service's reply, so the written JSON is that reply and not the
		// request criteria.
		obj = this.attributeService.getAllProjectAttribute(obj, lang);
		writeResponse(response, obj.toString());
		return null;
	}

	/**
	 * name, defaultValue and description go through Ixvavex.getUTFString, while type and projectId
	 * are forwarded as raw strings.
	 */
	public ActionForward addProjectAtt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = null;
		String lang = getUserSummary(request).getLang();
		json.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json.put("type", request.getParameter("type"));
		json.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		json.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		json.put("projectId", request.getParameter("projectId"));
		obj = this.attributeService.addProjectAtt(json, lang);
		writeResponse(response, obj.toString());
		return null;
	}

	/**
	 * Same field handling as addProjectAtt, plus the raw id of the attribute being changed.
	 */
	public ActionForward updateProjectAtt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = null;
		String lang = getUserSummary(request).getLang();
		json.put("id", request.getParameter("id"));
		json.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json.put("type", request.getParameter("type"));
		json.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		json.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		json.put("projectId", request.getParameter("projectId"));
		obj = this.attributeService.updateProjectAtt(json, lang);
		writeResponse(response, obj.toString());
		return null;
	}

	/**
	 * The sure parameter is forwarded unchanged alongside id and projectId; this layer does not
	 * interpret it.
	 */
	public ActionForward deleteProjectAtt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String lang = getUserSummary(request).getLang();
		JSONObject obj = null;
		json.put("id", request.getParameter("id"));
		json.put("sure", request.getParameter("sure"));
		json.put("projectId", request.getParameter("projectId"));
		obj = this.attributeService.deleteProjectAtt(json, lang);
		writeResponse(response, obj.toString());
		return null;
	}

	/**
	 * Source and target project ids are passed under the keys currentProjectId and
	 * tageterProjectId exactly as spelled. The request object is then replaced by the service's
	 * reply. Unlike the other handlers, it declares only IOException.
	 */
	public ActionForward coyeProjectAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		json.put("currentProjectId", request.getParameter("currentProjectId"));
		json.put("tageterProjectId", request.getParameter("tageterProjectId"));
		json = this.attributeService.copyProjectAttribute(json, lang);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Reads no request parameter or session value and passes no language to the service.
	 */
	public ActionForward getAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = this.attributeService.getAllProject();
		writeResponse(response, json.toString());
		return null;
	}
}
