/*
 * Implements RequirementDao by delegating to the log service from DataServices, turning each
 * SQLException into a printed stack trace and a fallback result.
 */
package ixvavex.tcder.scenesave;

import com.ixvavex.manualtest.dao.module.Requirement;
import com.lormeria.cbod.flex.api.DataPortService;
import com.lormeria.cbod.flex.factory.DataServices;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ixvavex.tcder.dao.RequirementDao;

public class RequirementProvider implements RequirementDao{
	private DataPortService requirementDao=DataServices.getInstance().getLogDao();
	/**
	 * Passes parentId first, an empty string second and projectId last; on SQLException the
	 * returned list is empty.
	 */
	public List findRequirements(int projectId, int parentId) {
		List requirements=new ArrayList();
		try {
			requirements.addAll(requirementDao.findRequirements
					(parentId, "", projectId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return requirements;
	}
	/**
	 * On SQLException this returns null, so callers must check the result.
	 */
	public Requirement findRequirement(int projectId, int rqid) {
		try {
			return requirementDao.findRequirement(projectId, rqid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
