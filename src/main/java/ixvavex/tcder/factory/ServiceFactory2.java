/*
 * Lazily created singleton whose methods each build a new object on every call: a
 * RequirementProvider as RequirementDao, a ScriptInfoProvider as ScriptDao and a SceneImporter as
 * ImportService. Only the factory itself is cached, so two calls never share one of these objects.
 */
package ixvavex.tcder.factory;

import ixvavex.tcder.dao.ImportService;
import ixvavex.tcder.dao.RequirementDao;
import ixvavex.tcder.dao.ScriptDao;
import ixvavex.tcder.scenesave.RequirementProvider;
import ixvavex.tcder.scenesave.SceneImporter;
import ixvavex.tcder.scenesave.ScriptInfoProvider;

public class ServiceFactory2 {

	private ServiceFactory2() {
	}

	private static ServiceFactory2 instance = null;

	public static ServiceFactory2 getInstance() {
		if (instance == null) {
			instance = new ServiceFactory2();
		}
		return instance;
	}

	public RequirementDao createBeanPool() {
		return new RequirementProvider();
	}

	public ScriptDao createObjectStore() {
		return new ScriptInfoProvider();
	}

	public ImportService createSheetService() {
		return new SceneImporter();
	}

}
