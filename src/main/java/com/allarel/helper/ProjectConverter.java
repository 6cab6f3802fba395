/*
 * Turns lists of TypedValueMap rows into view beans by reading fixed field numbers. toTableBeans
 * fills UserInfoBean from fields 1 to 8, and toProjectBeans fills TextInfoBean from fields 1 to 4
 * and 6. The raw list is cast to TypedValueMap elements, so an element of any other type throws
 * ClassCastException during the loop.
 */
package com.allarel.helper;

import com.allarel.bean.TextInfoBean;
import com.allarel.bean.UserInfoBean;
import com.allarel.store.TypedValueMap;

import java.util.ArrayList;

public class ProjectConverter {

	public static ArrayList toTableBeans(ArrayList al){
		ArrayList<UserInfoBean> list=new ArrayList<UserInfoBean>();
		for(TypedValueMap vm : (ArrayList<TypedValueMap>) al){
			UserInfoBean item=new UserInfoBean();
			item.setUserName(vm.getString(1));
			item.setProject(vm.getString(2));
			item.setPassWd(vm.getString(3));
			item.setEmail(vm.getString(4));
			item.setPhone(vm.getString(5));
			item.setMobile(vm.getString(6));
			item.setJbtsPri(vm.getInteger(7));
			item.setTcPri(vm.getInteger(8));
			list.add(item);
		}
		return list;
	}
	
	public static ArrayList toProjectBeans(ArrayList al){
		ArrayList<TextInfoBean> list=new ArrayList<TextInfoBean>();
		for(TypedValueMap vm : (ArrayList<TypedValueMap>) al){
			TextInfoBean item=new TextInfoBean();
			item.setCode(vm.getString(1));
			item.setLabel(vm.getString(2));
			item.setRemark(vm.getString(3));
			item.setPath(vm.getString(4));
			// Field 5 is not read; field 6 fills the type.
			item.setType(vm.getString(6));
			list.add(item);
		}
		return list;
	}
}
