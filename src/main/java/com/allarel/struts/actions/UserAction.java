/*
 * Struts DispatchAction for user accounts, working on rows of the DAO for key 2's counterpart, key
 * 1, as TypedValueMap columns 1–7. Those columns hold id, user name, password, email, phone,
 * mobile and an integer privilege. Role choices are read from the DAO for key 3. Each handler maps
 * the UserForm to or from those columns and picks a named forward.
 */
package com.allarel.struts.actions;

import com.allarel.bean.KeyValueBean;
import com.allarel.bean.PageBean;
import com.allarel.dao.AbstractDao;
import com.allarel.dao.Dao;
import com.allarel.dao.DaoProviderImpl;
import com.allarel.helper.ProjectConverter;
import com.allarel.store.TypedValueMap;
import com.allarel.struts.forms.UserForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class UserAction extends DispatchAction {

	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(); 
		// In this class only add checks the session. A missing or empty "myUsername" sends the
		// request to the start page, and because the null test comes first, equals is never called
		// on null.
		String myUsername=(String)session.getAttribute("myUsername");
		if(session.getAttribute("myUsername") == null||myUsername.equals(""))
		{
			return new ActionForward("/index.jsp");
		}
		Dao dao = DaoProviderImpl.getInstance().getDao(1);
		TypedValueMap item = new TypedValueMap(); 
		UserForm userForm = (UserForm) form;
		// column index, type code (4 = text, 1 = integer), value
		item.put(1, 4,userForm.getUserName());
		// Column 1, which modify fills from the form id, gets the user name here, as does column
		// 2. Values are stored as sent, without GB2312 re-decoding.
		item.put(2, 4, userForm.getUserName());
		item.put(3, 4, userForm.getPassWd());
		item.put(4, 4, userForm.getEmail());
		item.put(5, 4, userForm.getPhone());
		item.put(6, 4, userForm.getMobile());
		item.put(7, 1, userForm.getJbtsPri());
		if (dao.insert(item))
			return mapping.findForward("addsuccess");
		else
			return mapping.findForward("addfailed");
	}

	public ActionForward modify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Dao dao = DaoProviderImpl.getInstance().getDao(1);
		TypedValueMap item = new TypedValueMap();
		UserForm userForm = (UserForm) form;
		// The column layout is the same as in add, except that column 1 takes the form's id.
		item.put(1, 4, userForm.getId());
		item.put(2, 4, userForm.getUserName());
		item.put(3, 4, userForm.getPassWd());
		item.put(4, 4, userForm.getEmail());
		item.put(5, 4, userForm.getPhone());
		item.put(6, 4, userForm.getMobile());
		item.put(7, 1, userForm.getJbtsPri());
		if (dao.update(item))
			return mapping.findForward("modifysuccess");
		else
			return mapping.findForward("modifyfailed");
	}

	public ActionForward removeOne(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String id = ((UserForm) form).getId();
		Dao dao = DaoProviderImpl.getInstance().getDao(1);
		if (dao.delete(id))
			return mapping.findForward("removesuccess");
		else
			return mapping.findForward("removefailed");
	}

	public ActionForward removeSelected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserForm formbean = (UserForm) form;
		// 将form中的ids传到deleteAll方法里面。
		String[] ids = formbean.getIds();
		Dao dao = DaoProviderImpl.getInstance().getDao(1);
		if (dao.deleteAll(ids))
			return mapping.findForward("removesuccess");
		else
			return mapping.findForward("removefailed");
	}

	public ActionForward listPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserForm formbean = (UserForm) form;
		Integer pageIndex = formbean.getPageIndex();
		// Same paging flow as ProjectAction.listPage: findPage sets the static AbstractDao
		// counters that are read next, so those reads must follow it.
		ArrayList lsPageUsers = DaoProviderImpl.getInstance().getDao(1).findPage(pageIndex.intValue());
		PageBean pageBean = new PageBean();
		pageBean.setPageIndex(AbstractDao.currentPage);
		pageBean.setPagecount(AbstractDao.pageCount);
		pageBean.setItemcount(AbstractDao.totalRows);
		pageBean.setStartIndex(AbstractDao.firstRow);
		pageBean.setEndIndex(AbstractDao.pageRowCount);
		request.setAttribute("pageBean", pageBean);
		// User rows are converted with toTableBeans rather than toProjectBeans.
		request.setAttribute("lsUserBeans", ProjectConverter.toTableBeans(lsPageUsers));
		return mapping.findForward("usermngpage");
	}

	public ActionForward toadd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		request.setAttribute("jbtsRoleBeans", listRoles());
		return mapping.findForward("touseradd");
	}

	public ActionForward tomodify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Dao dao = DaoProviderImpl.getInstance().getDao(1);
		UserForm userForm = (UserForm) form;
		// Column 1 is not read back, so the form keeps the id it arrived with; the other fields
		// come from columns 2–7.
		TypedValueMap item = dao.findById(userForm.getId());
		userForm.setId(userForm.getId());
		userForm.setUserName(item.getString(2));
		userForm.setPassWd(item.getString(3));
		userForm.setEmail(item.getString(4));
		userForm.setPhone(item.getString(5));
		userForm.setMobile(item.getString(6));
		userForm.setJbtsPri(item.getInteger(7));
		request.setAttribute("userForm", userForm);
		// The role list is attached for both the add page and the modify page.
		request.setAttribute("jbtsRoleBeans", listRoles());
		return mapping.findForward("tousermodify");
	}

	private ArrayList listRoles() {
		// Each role row is cast to TypedValueMap, with column 1 as the key and column 2 as the
		// value; no rows give an empty list.
		ArrayList result = DaoProviderImpl.getInstance().getDao(3).findAll();
		ArrayList lsRoleBeans = new ArrayList();
		for (Object obj : result) {
			  TypedValueMap item =( TypedValueMap) obj;
			KeyValueBean bean = new KeyValueBean();
			bean.setKey(item.getString(1));
			bean.setValue(item.getString(2));
			lsRoleBeans.add(bean);
		}
		return lsRoleBeans;
	}
}
