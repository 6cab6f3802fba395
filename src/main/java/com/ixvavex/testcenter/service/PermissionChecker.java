package com.ixvavex.testcenter.service;


/**
 * 物理机数据接口 (MachineDao)
 */
public interface PermissionChecker {

	public boolean isPermitted(int id) throws Exception;

	public boolean canDelete(int id, int serialId) throws Exception;

	public boolean canEdit(int id, int serialId) throws Exception;

	public boolean canView(int unit_id, int region_id) throws Exception;

	public boolean canExport(int unit_id, int port_id) throws Exception;

	public boolean canImport(int unit_id, int region_id) throws Exception;

	public boolean canCreate(int circle_id, int circle_serial_id) throws Exception;

	/**
	 * Argument order differs: canApprove takes region_id, then unit_id, the reverse of canView and
	 * canImport.
	 */
	public boolean canApprove(int region_id, int unit_id) throws Exception;

	public boolean canRun(int soft_id, int scene_id) throws Exception;

}
