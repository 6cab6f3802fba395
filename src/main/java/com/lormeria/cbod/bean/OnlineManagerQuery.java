package com.lormeria.cbod.bean;

import com.allarel.struts.controller.EncodingActionServlet;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询在线的授权经理：柜员号以机构号开头，机构号后一位为角色（如 A、B）
 */
public class OnlineManagerQuery {

	/**
	 * @return 每行 {柜员号, 登录主机}
	 */
	public List<String[]> queryOnlineManagers(String[] roles, String branch) {
		List<String[]> result = new ArrayList<String[]>();
		// Loops over a copy of the shared list, so users logging in or out during the loop do not
		// change what it walks.
		for (Object o : new ArrayList(EncodingActionServlet.list)) {
			Object[] user = (Object[]) o;
			String name = String.valueOf(user[0]);
			// The length check guarantees a character after the branch: branch "0101" and name
			// "0101A3" give role "A".
			if (!name.startsWith(branch) || name.length() <= branch.length()) {
				continue;
			}
			String role = name.substring(branch.length(), branch.length() + 1);
			// A role listed twice in roles adds the same user twice.
			for (String r : roles) {
				if (r.equals(role)) {
					result.add(new String[] { name, String.valueOf(user[2]) });
				}
			}
		}
		return result;
	}
}
