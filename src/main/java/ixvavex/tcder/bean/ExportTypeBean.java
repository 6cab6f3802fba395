/*
 * Pairs a display name with an export type code; getBeanList builds the choice list of both codes,
 * with the names translated for the given country through LanguageBundle.
 */
package ixvavex.tcder.bean;

import com.ralrivo.tc.lang.LanguageBundle;

import java.util.ArrayList;
import java.util.List;

public class ExportTypeBean {
	public static final int BASE_TESTCASE_EXCEL=0,
							TESTCASE_STEP=1;
	private String textName;
	private Integer type;
	public ExportTypeBean(){
	}
	/**
	 * Returns a new list on each call, with BASE_TESTCASE_EXCEL first and TESTCASE_STEP second.
	 */
	public static List getBeanList(String country){
		List result=new ArrayList();
		result.add(new ExportTypeBean(LanguageBundle.translate("exportTypeBean.baseModle", country),BASE_TESTCASE_EXCEL));
		result.add(new ExportTypeBean(LanguageBundle.translate("exportTypeBean.caseModle", country), TESTCASE_STEP));
		
		return result;
	}
	public String getTextName() {
		return textName;
	}
	public void setTextName(String textName) {
		this.textName = textName;
	}
	public ExportTypeBean(String textName, Integer type) {
		this.textName = textName;
		this.type = type;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
