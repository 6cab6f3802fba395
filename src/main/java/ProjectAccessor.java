import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.dao.impl.ProjectDao;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.model.IssueDetail;
import com.lormeria.model.IssueRecord;
import com.norvono.webteller.appbean.ProjectHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目访问器
 */
public class ProjectAccessor {
	private UserTableDao userService = DataLookups.getInstance().getUserTableDao();
	ProjectDao projectService = new ProjectDao();

	/**
	 * <p>获取用户上下文信息</p>
	 * @param account 帐号 
	 * @param key 主键值 
	 * @param action 程序操作位标 
	 * @return IssueRecord
	 */
	public IssueRecord getUserContext(String account, String key, Integer action) {
		IssueRecord entry = new IssueRecord();
		UserTable user = userService.findTableByName(account, key);
		// Access level 7 is treated the same as an unknown user, and only the note is filled in.
		if (user == null || user.getAccessLevel() == 7) {
			entry.setNote("user not exist");
			return entry;
		}
		entry.setId((user.getId()));
		entry.setTitle(user.getUsername());
		// Project details are loaded only when action is 1 and a current project is set (not -1).
		// A null action throws on unboxing.
		if (action == 1 && user.getCurrentProjectId()!=-1) {
			// The rank is set even when the project itself is not found.
			entry.setRank(projectService.getProjectUserAccessLevel(user.getCurrentProjectId(), user.getId()));
			ProjectTable prj = projectService.getProject(user.getCurrentProjectId());
			if (prj == null) {
				entry.setNote("project not exist");
			} else {
				entry.setStatus(prj.getWorkflow());
			}
			// Both branches store the current project id in count, including -1 when no project is
			// selected.
			entry.setCount(user.getCurrentProjectId());
		} else {
			entry.setCount(user.getCurrentProjectId());
		}
		return entry;
	}

	/**
	 * <p>列表项目</p>
	 * @param userId 用户ID 
	 * @return List
	 */
	public List listProjects(Integer userId) {
		List entries = new ArrayList();
		List projects = ProjectHolder.getInstance().getProject().queryProjectByUserId(userId);
		if (projects != null) {
			for (int i = 0; i < projects.size(); i++) {
				ProjectTable p = (ProjectTable) projects.get(i);
				IssueDetail entry = new IssueDetail();
				// The project id is stored in the projectName field.
				entry.setProjectName(p.getId());
				entry.setName(p.getName());
				entry.setProjectCode(p.getPro_code());

				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * <p>获取项目信息</p>
	 * @param account 帐号 
	 * @param key 主键值 
	 * @param action 项目ID 
	 * @return IssueRecord
	 */
	public IssueRecord getProjectContext(String account, String key, Integer action) {
		IssueRecord entry = new IssueRecord();
		UserTable user = userService.findTableByName(account, key);
		if (user == null || user.getAccessLevel() == 7) {
			entry.setNote("project not exist");
			return entry;
		}
		entry.setId((user.getId()));
		entry.setTitle(user.getUsername());
		// Here action is used as the project id, not as an operation flag.
		entry.setRank(projectService.getProjectUserAccessLevel(action, user.getId()));
		ProjectTable prj = projectService.getProject(action);
		if (prj == null) {
			entry.setNote("project not exist");
		} else {
			entry.setStatus(prj.getWorkflow());
		}
		// count holds the user's current project, which can differ from the project id passed in
		// as action.
		entry.setCount(user.getCurrentProjectId());
		return entry;
	}

}
