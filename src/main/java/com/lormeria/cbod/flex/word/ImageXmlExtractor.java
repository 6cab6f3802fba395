/*
 * Extracts embedded images from an XML document into files. loadImages parses the file with
 * external entity and external DTD loading turned off. collectImages then walks the element tree
 * depth first. Where an element has binData children, it decodes each child's trimmed text with
 * ImageDecoder and writes the bytes to a new .png file; otherwise it recurses into every child
 * element. The returned list holds the absolute paths of the written files in document order.
 */
package com.lormeria.cbod.flex.word;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.lormeria.cbod.flex.word.codec.ImageDecoder;

public class ImageXmlExtractor {
	/**
	 * collectImages calls decodeBuffer through the class, not through this instance.
	 */
	public static ImageDecoder decoder = new ImageDecoder(); 
    public ImageXmlExtractor(){
    }

    /**
     * Any exception during parsing or writing is printed and swallowed. The caller then gets the
     * paths written before the failure, or an empty list.
     */
    public static List loadImages(File file) {
        Document doc = null;
        InputStream input = null;
        List images = new ArrayList();
	    try{
	       SAXReader saxReader = new SAXReader();
	       // 禁止解析外部实体
	       saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	       saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	       saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	       input = new BufferedInputStream(new FileInputStream(file));
	       doc = saxReader.read(input);
	       Element root = doc.getRootElement();
	       collectImages(images,root);
	       input.close();
	    } catch(Exception e){
	       e.printStackTrace();
	    }
	    return images;
    } 

    private static void collectImages(List images,Element node) throws IOException {
       List list = node.elements("binData");
       // Descent stops at an element that has binData children, so that element's other children
       // are not searched.
       if(list == null || list.size()==0){
           for(Iterator it=node.elements().iterator();it.hasNext();){
              Element recElem=(Element)it.next();
              System.out.println(recElem.getName());
              collectImages(images,recElem);
           }
       } else { 
          for(Iterator it=list.iterator();it.hasNext();){
              Element recElem=(Element)it.next();
              String imgText = recElem.getTextTrim();
              System.out.println("|"+imgText+ "|");
              byte [] data = ImageDecoder.decodeBuffer(imgText.toCharArray());                   
              // File names come from System.nanoTime and are relative to the working directory,
              // where the files are left for the caller.
              File file = new File(System.nanoTime()+".png");
              OutputStream fos =  new BufferedOutputStream(new FileOutputStream(file));
              fos.write(data);
              fos.flush();
              fos.close();
              images.add(file.getAbsolutePath());
           }
       }
    }
}
