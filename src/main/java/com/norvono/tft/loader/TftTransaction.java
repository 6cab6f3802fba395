/*
 * Loads one transaction's field layout from an XML file named by the tft-path setting and resolved
 * under sysrealpath. load finds the trx element whose trxcode matches and turns each of its
 * children into a TftField. It keeps the fields in file order and adds their lengths into
 * totalLength. Grid fields take their alias, column and row from the grid child. Other fields must
 * exist in the data dictionary with the same length, or they are reported and skipped. Fields and
 * totalLength build up over repeated calls to load, and getField and getFieldCount read them only
 * after load has run.
 */
package com.norvono.tft.loader;

import com.lormeria.cbod.bean.ConfigLoader;
import com.norvono.tft.DictLoader;
import com.norvono.tft.FieldDef;
import com.norvono.tft.field.TftField;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class TftTransaction {
	private String trxCode;
	private char kind;
	private Vector fields;
	private int totalLength=0;
	
	public TftTransaction(){
		super();
		this.trxCode=null;
		this.fields=new Vector();
	}

	/**
	 * @return Returns the trxCode.
	 */
	public String getTrxCode() {
		return trxCode;
	}
	public char getKind(){
		return kind;
	}
	
	public boolean tryLoad(String trxCode) throws Exception{
		if(!this.load(trxCode))
			return false;
		return true;
	}
	
	public static void main(String[] args) {
		TftTransaction tt = new TftTransaction();
		tt.load("output");
	}
	/**
	 * 根据配置项tft-path指定的文件装载事务定义
	 * 
	 */
	public boolean load(String trxCode){
		this.trxCode=trxCode;
		String xmlFilename=ConfigLoader.getProperty("tft-path");
		// Appends the extension when it is missing, so "layout" becomes "layout.xml".
		if(!xmlFilename.endsWith(".xml"))
			xmlFilename=xmlFilename+".xml";
		System.out.println("load tft from "+xmlFilename);
		SAXBuilder builder=new SAXBuilder();
		Document doc=null;
		try {
			// The path is sysrealpath and the file name joined with no separator, so sysrealpath
			// has to end with one.
			doc = builder.build(new FileReader(ConfigLoader.getProperty("sysrealpath")+xmlFilename));
		}  catch (JDOMException e) {
			e.printStackTrace();
			// Parse and read errors return false, which TftCache treats as a failed load and does
			// not cache.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if(doc==null) {
			System.out.println("doc is null, return;");
			return true;
		}
		Element root=doc.getRootElement();
		if(root==null){
			return true;
		}
		List trxs=root.getChildren("trx");
		int i;
		for(i=0;i<trxs.size();i++){
			Element trx=(Element)trxs.get(i);
			// getAttributeValue returns null for a trx element with no trxcode attribute, which
			// makes this equals call throw. When no trx matches, load still returns true with no
			// fields.
			if(trx.getAttributeValue("trxcode").equals(trxCode)){
				List fields=trx.getChildren();
				for(int j=0;j<fields.size();j++){
					Element field=(Element)fields.get(j);
					TftField df=new TftField();
					df.fieldName=field.getAttributeValue("name");
					df.description=field.getAttributeValue("desc");
					df.length=Integer.parseInt(field.getAttributeValue("length"));
					// The length is added before validation, so skipped fields still count. For
					// example, lengths 10 and 5 with the second one skipped give a totalLength of
					// 15 and one field.
					this.totalLength+=df.length;
					
					Element grid = field.getChild("grid");
					// A grid child counts only if it has child elements of its own; an empty grid
					// is handled as a plain field.
					if(grid != null && grid.getChildren().size() != 0) {
						df.type=TftField.GRID_TYPE;
						df.alias=grid.getAttributeValue("gridname");
						df.column=grid.getAttributeValue("colname");
						df.rowIndex=Integer.parseInt(grid.getAttributeValue("rowindex"));
					}
					else {
						FieldDef dbField = DictLoader.getInstance().getField(df.fieldName);
						if(dbField != null) {
							if(dbField.getLength()!=df.length) {
								System.err.println("TFT."+df.fieldName+" 与数据字典项目长度不匹配！");
								// continue drops only this field and goes on reading the rest.
								continue;
							}
							df.type=TftField.FIELD_TYPE;							
						} else {
							System.err.println("数据字典项目："+df.fieldName+"不存在！");
							continue;
						}
					}
					System.out.println("df.name:"+df.fieldName+" type:"+df.type+" alisa:"+df.alias+" length:"+df.length+" scale:"+df.scale+" col:"+df.column+" row:"+df.rowIndex);
					this.fields.add(df);
				}
				// Only the first matching trx element is read.
				return true;
			}
		}
		return true;
	}
	/**
	 * @return Returns the totalLength.
	 */
	public int getTotalLength() {
		return totalLength;
	}

	public int getFieldCount(){
		if(fields==null)
			return 0;
		return fields.size();
	}
	
	public TftField getField(int i){
		return (TftField)this.fields.get(i);
	}	
}
