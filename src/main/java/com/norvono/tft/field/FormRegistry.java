/*
 * Caches FormDef objects by form id in one shared instance created on the first getInstance call.
 * getForm returns the cached form, or loads a new one and stores it only if loading succeeds.
 */
package com.norvono.tft.field;

import java.util.Hashtable;

/**
 * 保存所有的FormDef的列表,表达文件结构
 */
public class FormRegistry {

  private final static String FORM_FILE_NAME = "formbean.xml";
  private static FormRegistry instance = null;
  private Hashtable forms = null; //FormDefs
  private Hashtable cache = null; //文件内容

  private FormRegistry() {
    forms = new Hashtable();
    cache = new Hashtable();
  }

  public static FormRegistry getInstance() {
    if (instance == null) {
      instance = new FormRegistry();
    }
    return instance;
  }

  /**
   * 依据formId获得form
   *
   * @param formId String
   * @return FormDef
   */
  public FormDef getForm(String formId) throws Exception {
    if (forms.containsKey(formId)) {
      return (FormDef) forms.get(formId);
    }
    FormDef fd = new FormDef();
    // A failed load returns null and is not cached, so the next request for the same id tries
    // loading again.
    if (!fd.load(formId)) {
      return null;
    }

    forms.put(formId, fd);
    return fd;
  }

}
