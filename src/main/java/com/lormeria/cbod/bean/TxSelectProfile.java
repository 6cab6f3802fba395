/*
 * Loads the project profile whose numeric id is in the "profile" field and copies its platform, OS
 * and OS build into the bug_table fields. It then sets profiletag to 1 and forwards to the txinit
 * servlet with sys_ifsave=no. A non-numeric profile value throws NumberFormatException.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.ProjectProfileTable;
import com.norvono.webteller.appbean.ProjectProfileManager;

public class TxSelectProfile extends BaseService{

	@Override
	public ForwardResult doService(UserContext teller,String method) throws Exception {
		ProjectProfileManager man = new ProjectProfileManager();
		ProjectProfileTable profile = man.getProfile(Integer.valueOf(Integer.parseInt(teller.getField("profile").getValue())));
		
		if(profile != null){
			teller.getField("bug_table_platform").setValue(profile.getPlatform());
			teller.getField("bug_table_os").setValue(profile.getOs());
			teller.getField("bug_table_os_build").setValue(profile.getOsBuild());
		}
		else{
			// With no profile found, each field is written back with its own current value.
			teller.getField("bug_table_platform").setValue(teller.getField("bug_table_platform").getValue());
			teller.getField("bug_table_os").setValue(teller.getField("bug_table_os").getValue());
			teller.getField("bug_table_os_build").setValue(teller.getField("bug_table_os_build").getValue());
		}

		teller.getField("profiletag").setValue(1);
		
		ForwardResult zzpage = teller.getZZPage();
		zzpage.setForwardPath("/servlet/ZZMain?func=txinit&sys_ifsave=no");
		
		return zzpage;
	}

	

}
