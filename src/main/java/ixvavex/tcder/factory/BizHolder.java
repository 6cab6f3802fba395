/*
 * Lazily creates and caches, in static fields, one BizHolder and one RequirementOperBizImpl handed
 * out as a RequirementBindingService; both getters are static, so getRequirementBiz works without
 * ever calling getInstance.
 */
package ixvavex.tcder.factory;

import ixvavex.tcder.biz.RequirementBindingService;
import ixvavex.tcder.biz.impl.RequirementOperBizImpl;

public class BizHolder {

	private BizHolder() {
	}

	private static BizHolder instance = null;
	private static RequirementBindingService requirementBiz = null;

	public static BizHolder getInstance() {
		if (instance == null) {
			instance = new BizHolder();
		}
		return instance;
	}

	public static RequirementBindingService getRequirementBiz() {
		if (requirementBiz == null) {
			requirementBiz = new RequirementOperBizImpl();
		}
		return requirementBiz;
	}
}
