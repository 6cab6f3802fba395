/*
 * Implements ScriptDao on top of the task service from DataServices, turning component and label
 * rows into this package's beans. findSteps and findScriptInfo both read label rows as string
 * arrays, taking positions 0, 1 and 3 as name, value and description. findScripts copies component
 * beans field by field into value objects, and the remaining finders pass straight through. Labels
 * are always requested with the zh_CN locale.
 */
package ixvavex.tcder.scenesave;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.cbod.flex.factory.DataServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.TCDScriptInfo;
import ixvavex.tcder.bean.image.vo.TCDCsvBeanVo;
import ixvavex.tcder.bean.vo.ComponentBeanVo;
import ixvavex.tcder.dao.ScriptDao;
import ixvavex.tcder.util.IdGenerator;

public class ScriptInfoProvider implements ScriptDao{
	private ComponentService flexDao=DataServices.getInstance().getTaskDao();
	public ScriptInfoProvider(){
	}
	public List findSteps(Integer projectId, Integer componentId) throws SQLException {
		List steps=new ArrayList();
		// Each row is a String[] with at least four entries; position 2 is not read.
		List lbls=flexDao.findLabels(componentId, projectId, "zh_CN");
		TCDCsvBeanVo vo=null;
		for(Iterator it=lbls.iterator();it.hasNext();){
			String[] objs=(String[])it.next();
			vo=new TCDCsvBeanVo();
			vo.setLabelName(objs[0]);
			vo.setLabelValue(objs[1]);
			vo.setDescription(objs[3]);
			steps.add(vo);
		}
		return steps;
	}
	/**
	 * Builds a script info from one component, then adds each label as a new TCDCsvBean with a
	 * fresh IdGenerator id. That id goes into csvBeanSequence to keep the label order and into
	 * allTCDCsvBeanMap for lookup, so the two stay in step. Component type 1 and derivative type 0
	 * are set the same for every component.
	 */
	public TCDScriptInfo findScriptInfo(Integer projectId, Integer componentId) throws SQLException {
		TCDScriptInfo scriptInfo=new TCDScriptInfo();
		ComponentBean component=flexDao.findComponent(componentId, projectId);
				
		scriptInfo.setProjectId(projectId.toString());
		scriptInfo.setComponentId(componentId.toString());		
		scriptInfo.setComponentName(component.getName());
		scriptInfo.setComponentVersion(component.getVersion());
		scriptInfo.setComponentDescript(component.getDescription());
		scriptInfo.setComponentType(1);
		scriptInfo.setDerivativeType(0);
		scriptInfo.setScriptType(component.getType().toString());
		
		List lbls=flexDao.findLabels(componentId, projectId,"zh_CN");
		
		TCDCsvBean labe_T=null;
		for(Iterator it=lbls.iterator(); it.hasNext();){
			String[] objs=(String[])it.next();
			labe_T=new TCDCsvBean();
			
			labe_T.setTimeId(""+IdGenerator.nextId());
			labe_T.setLabelName(objs[0]);
			labe_T.setLabelValue(objs[1]);
			// A null description becomes an empty string here, whereas findSteps copies it as it
			// is.
			labe_T.setDescription(objs[3]==null?"":objs[3]);
			
			scriptInfo.getCsvBeanSequence().add(labe_T.getTimeId());
			scriptInfo.getAllTCDCsvBeanMap().put(labe_T.getTimeId(), labe_T);
		}
		return scriptInfo;
	}

	/**
	 * Unlike the other finders, declares no SQLException; the result holds ComponentBeanVo objects
	 * in the order the service returns them.
	 */
	public List findScripts(Integer projectId, Integer componentId) {
		List result=new ArrayList();
		List<ComponentBean> beans=flexDao.findComponents(componentId, projectId);
		ComponentBeanVo vo=null;
		for(ComponentBean b:beans){
			vo=new ComponentBeanVo();
			
			vo.setCreateDate(b.getCreateDate());
			vo.setCreateUser(b.getCreateUser());
			vo.setDataName(b.getDataName());
			vo.setDescription(b.getDescription());
			vo.setExtendId(b.getExtendId());
			vo.setGroupName(b.getGroupName());
			vo.setLevel(b.getLevel());
			vo.setName(b.getName());
			vo.setParentId(b.getParentId());
			vo.setPkId(b.getPkId());
			vo.setProjectId(b.getProjectId());
			vo.setRootName(b.getRootName());
			vo.setRunnerId(b.getRunnerId());
			vo.setScriptName(b.getScriptName());
			vo.setTier(b.getTier());
			vo.setType(b.getType());
			vo.setVersion(b.getVersion());
			result.add(vo);
		}
		return result;
	}
	public List findByNames(int projectId, String name, List status) throws SQLException{
		return flexDao.findByNames(projectId, name, status, "zh_CN");
	}
	public List findByStatus(int projectId, Integer status) throws SQLException{
		return flexDao.findByStatus(projectId, status);
	}
	public List findAll(int projectId) throws SQLException{
		return flexDao.findAll(projectId);
	}
	public List findByOwner(int projectId, Integer ownerId) throws SQLException{
		return flexDao.findByOwner(projectId, ownerId);
	}
}
