/*
 * Serves attribute and project-attribute configuration requests as JSON. Each public method reads
 * its parameters from an incoming JSONObject or from int arguments. It then calls the attribute or
 * project DAO held in the fields and returns a JSONObject, usually with a "flag" key plus
 * "returnInfo" data or an "errorInfo" code. Read methods turn DAO results into JSON. The grouping
 * ones build a new parent node each time the grouping key changes, so they depend on the DAO
 * returning rows already ordered by that key. Write methods turn request arrays into
 * AttriButeTable or AttriButeProject objects and pass them to the DAO, catching exceptions raised
 * along the way and reporting them through errorInfo.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.ProjectTable;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.api.AttributeTableService;
import com.lormeria.cbod.flex.api.ProjectDao;
import com.lormeria.cbod.flex.service.ConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.util.Logger;
import org.jfree.util.Log;

public class AttributeController extends BaseController implements ConfigService {
	private AttributeTableService attributeDao;
	private ProjectDao projectDao;
	Logger logger = Logger.getLogger(AttributeController.class);

	public AttributeController() {
		// Both DAOs are fetched once from DataServices.getInstance() when the controller is built,
		// and every handler below goes through these two fields.
		this.attributeDao = DataServices.getInstance().getReportDao();
		this.projectDao = DataServices.getInstance().getInvoiceDao();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject getAttributeTree(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		// projectId is read outside the try block, so a missing or non-integer value throws out of
		// the method instead of producing an errorInfo response.
		Integer ppId = jso.getInt("projectId");
		try {
			List lst = attributeDao.listAttributes(ppId);
			fillGroupedAttributes(lst, result);
		} catch (Exception e) {
			logger.error(e.getMessage());
			// The flag stays true on failure here, so a caller can only detect the error through
			// the presence of errorInfo.
			result.put("flag", true);
			result.put("errorInfo", "getAllAttribute_fail");
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject listAttributes(int startIndex, int limit) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			// listAttributeRange yields AttriButeTable entities, converted by fillAttributeList;
			// listAttributeRows below uses listAttributesPage, whose rows are Object arrays.
			List lst = attributeDao.listAttributeRange(startIndex, limit);
			fillAttributeList(lst, result);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", true);
			result.put("errorInfo", "getAllAttribute_fail");
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	private void fillAttributeList(List lst, JSONObject result) {
		JSONArray returnInfo = new JSONArray();
		if (lst != null) {
			AttriButeTable ab;
			JSONObject jso;
			for (Iterator it = lst.iterator(); it.hasNext();) {
				ab = (AttriButeTable) it.next();
				jso = new JSONObject();
				jso.put("id", ab.getId());
				jso.put("moduleType", ab.getModuleType());
				jso.put("abName", ab.getAbName());
				jso.put("abDesc", ab.getAbDesc());
				jso.put("showType", ab.getShowType());
				jso.put("defaultValue", ab.getDefaultValue());
				returnInfo.add(jso);
			}
			result.put("returnInfo", returnInfo);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject listAttributeRows(int startIndex, int limit) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			List lst = attributeDao.listAttributesPage(startIndex, limit);
			fillAttributeRows(lst, result);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", true);
			result.put("errorInfo", "getAllAttribute_fail");
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void fillAttributeRows(List lst, JSONObject result) {
		JSONArray returnInfo = new JSONArray();
		if (lst != null) {
			JSONObject jso;
			Object[] values;
			for (Iterator it = lst.iterator(); it.hasNext();) {
				values = (Object[]) it.next();
				jso = new JSONObject();
				jso.put("id", values[0]);
				jso.put("moduleType", values[1]);
				jso.put("abName", values[2]);
				jso.put("abDesc", "");
				jso.put("showType", values[3]);
				jso.put("defaultValue", values[4]);
				returnInfo.add(jso);
			}
			result.put("returnInfo", returnInfo);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void fillGroupedAttributes(List lst, JSONObject result) {
		JSONArray returnInfo = new JSONArray();
		if (lst != null) {
			int lastType = 0;
			JSONObject top = null;
			JSONArray children = null;
			AttriButeTable ab;
			JSONObject jso;
			for (Iterator it = lst.iterator(); it.hasNext();) {
				ab = (AttriButeTable) it.next();
				// Because lastType 0 also forces a new group, each entry whose moduleType is 0
				// opens its own node; a null moduleType throws on intValue.
				if (lastType == 0 || lastType != ab.getModuleType().intValue()) {
					// children is null only before the first group, so the first group opening has
					// nothing to flush.
					if (children != null) {
						top.put("children", children);
						returnInfo.add(top);
					}
					lastType = ab.getModuleType();
					top = new JSONObject();
					top.put("moduleType", lastType);
					children = new JSONArray();
				}
				jso = new JSONObject();
				jso.put("id", ab.getId());
				jso.put("abName", ab.getAbName());
				jso.put("moduleType", ab.getModuleType());
				jso.put("abDesc", ab.getAbDesc());
				jso.put("showType", ab.getShowType());
				jso.put("defaultValue", ab.getDefaultValue());
				// orderId is taken from getDefault1, and selected is the string "false" rather
				// than a boolean.
				jso.put("orderId", ab.getDefault1());
				jso.put("selected", "false");
				children.add(jso);
			}
			// The loop never flushes the group it is filling, so the final group is appended here.
			if (children != null) {
				if (children.size() > 0) {
					top.put("children", children);
					returnInfo.add(top);
				}
			}
			result.put("returnInfo", returnInfo);
		}
	}

	@Override
	public JSONObject deleteAttribute(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			Integer ppId = jso.getInt("projectId");
			// ids arrives as a string holding a JSON array of objects; only each object's id is
			// kept, in request order.
			JSONArray allid = JSONArray.fromObject(jso.getString("ids"));
			JSONObject attributeObj = null;
			Integer[] attributeids = new Integer[allid.size()];
			for (int i = 0; i < allid.size(); i++) {
				attributeObj = allid.getJSONObject(i);
				attributeids[i] = attributeObj.getInt("id");
			}
			// A count of 0 from countAttributes is reported as a failure with
			// Attribute_has_allready_used; any other count leaves flag true, and this method makes
			// no further DAO call.
			if (attributeDao.countAttributes(attributeids, ppId).intValue() == 0) {
				result.put("flag", false);
				result.put("errorInfo", "Attribute_has_allready_used");
			}
		} catch (Exception e) {
			// This catch logs through the static Log class instead of the logger field used
			// elsewhere.
			Log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "delete_Attribute_fail");
		}
		return result;
	}

	@Override
	public JSONObject addAttribute(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String nameInfo = jso.getString("abName");
			String descInfo = jso.getString("abDesc");
			int modulInfo = jso.getInt("moduleType");
			int showType = jso.getInt("showType");
			String defaulValue = jso.getString("defaultValue");
			// The request must carry an integer id even for a new attribute, since getInt throws
			// when it is absent.
			int attributeid = jso.getInt("id");
			Integer ppId = jso.getInt("projectId");
			AttriButeTable newAt = new AttriButeTable();
			newAt.setAbName(nameInfo);
			newAt.setAbDesc(descInfo);
			newAt.setModuleType(modulInfo);
			newAt.setShowType(showType);
			newAt.setDefaultValue(defaulValue);
			newAt.setId(attributeid);
			// The duplicate check is made against the given project; when hasAttribute returns
			// true, nothing is saved.
			boolean hasExitName = attributeDao.hasAttribute(newAt, ppId);
			if (!hasExitName) {
				Integer attriButeid = attributeDao.saveAttribute(newAt, ppId);
				// The response id is the one returned by saveAttribute, not the id read from the
				// request.
				result.put("id", attriButeid.intValue());
			} else {
				result.put("flag", false);
				result.put("errorInfo", "attributeName_exist");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "addAttribute_fail");
		}
		return result;
	}

	@Override
	public JSONObject copyAttributes(JSONObject jso) {
		// No flag key is set here, so success and failure differ only in the errorInfo text; the
		// whole request object goes to loadAttributeJson along with currentProjectId.
		JSONObject result = new JSONObject();
		try {
			Integer ppId = jso.getInt("currentProjectId");
			attributeDao.loadAttributeJson(jso, ppId);
			result.put("errorInfo", "attribute_copy_success");
		} catch (Exception e) {
			result.put("errorInfo", "attribute_copy_fail");
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject addAttributesToProject(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			JSONArray projAtr = JSONArray.fromObject(jso.getString("attributeIds"));
			JSONArray projects = JSONArray.fromObject(jso.getString("projIds"));
			JSONObject attributeObj = null;
			JSONObject projectObj = null;
			AttriButeProject projAttr = null;
			List datas = new ArrayList();
			int torderId = 0;
			// Builds every project-attribute pair, e.g. 2 projects and 3 attributes give 6 rows.
			// orderId is the attribute's position in attributeIds (0, 1, 2 for each project), and
			// the column index is always 0.
			for (int i = 0; i < projects.size(); i++) {
				projectObj = projects.getJSONObject(i);
				for (int j = 0; j < projAtr.size(); j++) {
					attributeObj = projAtr.getJSONObject(j);
					projAttr = new AttriButeProject();
					projAttr.setProjectId(projectObj.getInt("id"));
					projAttr.setAttributeId(attributeObj.getInt("id"));
					projAttr.setModuleType(attributeObj.getInt("moduleType"));
					torderId = j;
					projAttr.setOrderId(torderId);
					projAttr.setColumIndex(0);
					datas.add(projAttr);
				}
			}
			// The DAO receives the rows only after all of them are built, so a malformed entry
			// anywhere means sumAttributes is not called at all.
			attributeDao.sumAttributes(datas);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "addAttributeToProj_fail");
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject getAttributesToProject(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			final Integer projID = jso.getInt("projectId");
			List lst = attributeDao.listAttributesByType(projID);
			JSONObject top = null;
			AttriButeProject ap;
			int lastCaseID = -1;
			JSONArray returnInfo = new JSONArray();
			// When the DAO returns null, returnInfo is still set, as an empty array.
			if (lst != null) {
				Map<Integer, ProjectTable> pnames = new HashMap<Integer, ProjectTable>();
				// The name lookup holds only what findProjects(0, 1000, -1) returns; if a row's
				// project is absent, pt is null and the getId call throws into the catch.
				List allProjs = projectDao.findProjects(0, 1000, -1);
				if (allProjs != null) {
					for (Iterator it = allProjs.iterator(); it.hasNext();) {
						ProjectTable ppt = (ProjectTable) it.next();
						pnames.put(ppt.getId(), ppt);
					}
				}
				Map<Integer, AttriButeTable> attributes = new HashMap<Integer, AttriButeTable>();
				// Attributes are looked up from listAttributes for this project; an assignment
				// whose attributeId is not in it leaves at null and also ends in the catch.
				List allAtts = attributeDao.listAttributes(projID);
				if (allAtts != null) {
					for (Iterator it = allAtts.iterator(); it.hasNext();) {
						AttriButeTable attr = (AttriButeTable) it.next();
						attributes.put(attr.getId(), attr);
					}
				}
				JSONArray children = null;
				AttriButeTable at = null;
				JSONObject item = null;
				for (Iterator it = lst.iterator(); it.hasNext();) {
					ap = (AttriButeProject) it.next();
					// lastCaseID of -1 means no node is open yet, so the first row opens one
					// without flushing.
					if (lastCaseID == -1) {
						top = new JSONObject();
						children = new JSONArray();
						lastCaseID = ap.getProjectId();
					} else {
						// A change of project flushes the open node under the previous project's
						// id and name before starting the next.
						if (lastCaseID != ap.getProjectId().intValue()) {
							ProjectTable pt = pnames.get(lastCaseID);
							top.put("id", pt.getId());
							top.put("abName", pt.getName());
							top.put("children", children);
							returnInfo.add(top);
							top = new JSONObject();
							children = new JSONArray();
							lastCaseID = ap.getProjectId();
						}
					}
					at = attributes.get(ap.getAttributeId());
					item = new JSONObject();
					item.put("id", at.getId());
					item.put("moduleType", at.getModuleType());
					item.put("abName", at.getAbName());
					item.put("abDesc", at.getAbDesc());
					item.put("showType", at.getShowType());
					item.put("defaultValue", at.getDefaultValue());
					item.put("orderId", ap.getOrderId());
					children.add(item);
				}
				// 添加最后一项
				if (top != null) {
					// top is non-null only when lst had at least one row, so an empty list
					// produces no project node.
					ProjectTable pt = pnames.get(lastCaseID);
					top.put("id", pt.getId());
					top.put("abName", pt.getName());
					top.put("children", children);
					returnInfo.add(top);
				}
			}
			result.put("returnInfo", returnInfo);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", true);
			result.put("errorInfo", "getAttributeToProj_fail");
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject deleteAttributesFromProject(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			AttriButeProject projAttr = null;
			List datas = new ArrayList();
			JSONArray jsArray = JSONArray.fromObject(jso.getString("ids"));
			// Each entry carries its own projectId for the built rows; the top-level projectId is
			// passed separately to isAttributeListValid, the only DAO call here.
			Integer ppId = jso.getInt("projectId");
			for (int i = 0; i < jsArray.size(); i++) {
				JSONObject attributeObj = jsArray.getJSONObject(i);
				projAttr = new AttriButeProject();
				projAttr.setAttributeId(attributeObj.getInt("id"));
				projAttr.setProjectId(attributeObj.getInt("projectId"));
				datas.add(projAttr);
			}
			attributeDao.isAttributeListValid(datas, ppId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "deleteAttributeToProj_fail");
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject saveAttributeAssignments(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			AttriButeProject projAttr = null;
			List datas = new ArrayList();
			JSONArray details = JSONArray.fromObject(jso.getString("detail"));
			Integer ppId = jso.getInt("projectId");
			// detail is an array of groups; projectId and moduleType come from the group, while
			// attributeId and orderId come from each child.
			for (int i = 0; i < details.size(); i++) {
				JSONObject top = details.getJSONObject(i);
				JSONArray children = top.getJSONArray("children");
				for (int j = 0; j < children.size(); j++) {
					JSONObject attributeObj = children.getJSONObject(j);
					projAttr = new AttriButeProject();
					projAttr.setAttributeId(attributeObj.getInt("attributeId"));
					projAttr.setProjectId(top.getInt("projectId"));
					projAttr.setModuleType(top.getInt("moduleType"));
					projAttr.setOrderId(attributeObj.getInt("orderId"));
					datas.add(projAttr);
				}
			}
			// All collected rows go to removeAttributes in one call together with the top-level
			// projectId.
			attributeDao.removeAttributes(datas, ppId);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "saveAttributeReq_fail");
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public JSONObject listProjects() {
		JSONObject result = new JSONObject();
		JSONArray reslut = new JSONArray();
		try {
			// Up to 10000 projects are converted; a null list throws inside the try and falls into
			// the catch.
			List projects = projectDao.findProjects(0, 10000, -1);
			ProjectTable ppTable = null;
			for (int i = 0; i < projects.size(); i++) {
				JSONObject projectObj = new JSONObject();
				ppTable = (ProjectTable) projects.get(i);
				projectObj.put("id", ppTable.getId());
				projectObj.put("name", ppTable.getName());
				projectObj.put("status", ppTable.getStatus());
				// enabled carries the same status value as status.
				projectObj.put("enabled", ppTable.getStatus());
				projectObj.put("view_state", ppTable.getViewState());
				projectObj.put("access_min", ppTable.getAccessMin());
				projectObj.put("description", ppTable.getDescription());
				projectObj.put("createDate", CommonUtils.formatDateTime(ppTable.getCreateDate()));
				reslut.add(projectObj);
			}
			// jsonArr is set only after every project converts; on an exception the result is
			// returned empty, with no flag or errorInfo.
			result.put("jsonArr", reslut);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
