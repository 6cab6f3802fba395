package ixvavex.tcder.dao;

import com.ixvavex.manualtest.dao.module.Requirement;

import java.util.List;

/**
 * 设计器读取需求(实现: scenesave/RequirementProvider)。
 */
public interface RequirementDao {

	/**
	 * Returns a raw list whose element type RequirementProvider decides.
	 */
	public List findRequirements(int projectId, int parentId);

	public Requirement findRequirement(int projectId, int requirementId);
}
