/*
 * Serializable holder of per-session values, all typed as Object, with plain getters and setters;
 * only getUserLangByString adds logic.
 */
package ixvavex.tcder.biz.impl;

import java.io.Serializable;

public class TCDSummary implements Serializable{
	/**
	 * A fixed serialVersionUID means deserialization does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;  

		/**
		 * All current values start as null, and callers cast them back to their own types.
		 */
		private Object _current_projectId = null;
		
		private Object _current_requirementId = null;
	
		private Object _current_SBI = null;
	
		private Object _current_imageBean = null;
	
		private Object _current_imageItem = null;
	
		private Object _current_imagePath = null;
	
		private Object _current_sceneBean = null;
		
		private Object _current_tcdTestCase = null;
		
		private Object _current_userName = null;
			
		/**
		 * _searchInfo and _userLang have no initializer, so they also start as null.
		 */
		private Object _searchInfo;
		
		private Object _userLang;
	
	    public Object getUserLang() {
			return _userLang;
		}
		
		/**
		 * Maps "zn" to "zn_CN" and "en" to "en_US". A null or any other value falls back to
		 * "zn_CN".
		 */
		public String getUserLangByString() {
			if (_userLang!=null) {
				if (_userLang.equals("zn")) {
					return "zn_CN";
				} else if (_userLang.equals("en")) {
					return "en_US";
				}
			}
			return "zn_CN";
		}
		
	public void setUserLang(Object _userLang) {
		this._userLang = _userLang;
	}
	public Object getSearchInfo() {
			return _searchInfo;
		}
	
	public void setSearchInfo(Object info) {
		_searchInfo = info;
	}
	 
		public Object getCurrent_projectId() {
			return _current_projectId;
		}
	
		public void setCurrent_projectId(Object _current_projectId) {
			this._current_projectId = _current_projectId;
		}
	
		/**
		 * The getter and setter spelled "requiremen" read and write _current_requirementId.
		 */
		public Object getCurrent_requiremenId() {
			return _current_requirementId;
		}
	
		public void setCurrent_requiremenId(Object _current_requiremenId) {
			this._current_requirementId = _current_requiremenId;
		}
	
		public Object getCurrent_SBI() {
			return _current_SBI;
		}
	
		public void setCurrent_SBI(Object _current_SBI) {
			this._current_SBI = _current_SBI;
		}
	
		public Object getCurrent_imageBean() {
			return _current_imageBean;
		}
	
		public void setCurrent_imageBean(Object _current_imageBean) {
			this._current_imageBean = _current_imageBean;
		}
	
		public Object getCurrent_imageItem() {
			return _current_imageItem;
		}
	
		public void setCurrent_imageItem(Object _current_imageItem) {
			this._current_imageItem = _current_imageItem;
		}
	
		public Object getCurrent_imagePath() {
			return _current_imagePath;
		}
	
		public void setCurrent_imagePath(Object _current_imagePath) {
			this._current_imagePath = _current_imagePath;
		}
	
		public Object getCurrent_sceneBean() {
			return _current_sceneBean;
		}
	
		public void setCurrent_sceneBean(Object _current_sceneBean) {
			this._current_sceneBean = _current_sceneBean;
		}
		
		public Object getCurrent_tcdTestCase() {
			return _current_tcdTestCase;
		}
	
		public void setCurrent_tcdTestCase(Object _current_tcdTestCase) {
			this._current_tcdTestCase = _current_tcdTestCase;
		}
		
		public Object getCurrent_userName() {
			return _current_userName;
		}
	
		public void setCurrent_userName(Object _current_userName) {
			this._current_userName = _current_userName;
		}
	
}
