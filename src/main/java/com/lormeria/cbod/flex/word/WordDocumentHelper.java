/*
 * Wraps a hidden Word instance through JACOB and loads the JACOB native library once, when the
 * class is initialised. appendDocument pastes one document's content at the end of another, and
 * readFirstParagraph returns a document's first paragraph. Task-based splitting is handed to
 * DocumentSplitter.instance. The Documents collection is cached in activeDocument, and quitWord
 * clears it together with wordApp, so the next call starts Word again.
 */
package com.lormeria.cbod.flex.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.lormeria.cbod.flex.word.model.AttachmentContext;

import java.io.File;
import java.util.List;

public class WordDocumentHelper {
	
	private static final long serialVersionUID = 1L;

	static {
		// A load failure is caught and printed, so the class still initialises.
		try{
			System.loadLibrary("jacob-1.15-M3-x86");
		}catch(Throwable e){
			System.out.println("加载动态库失败!");
		}
	}

	
	private ActiveXComponent wordApp;
	/**
	 * Holds the Documents collection, not a single document; getDocuments fills it on first use.
	 */
	private Dispatch activeDocument;
	
	
	private ActiveXComponent getWordApplication(){
		if(wordApp == null){
			// The thread becomes a COM single-threaded apartment before Word is created; quitWord
			// releases it.
			ComThread.InitSTA();
			wordApp = new ActiveXComponent("Word.Application");
			wordApp.getObject();
			
			wordApp.setProperty("Visible",new Variant(false));
		}
		return wordApp;
	}
	
	public Dispatch getDocuments(){
		if(activeDocument == null)
			activeDocument = getWordApplication().getProperty("Documents").toDispatch();

		return activeDocument;
	}

	private Dispatch openDocument(String sourcePath){
		return Dispatch.call(this.getDocuments(), "Open", 
				new Object[]{sourcePath}).toDispatch();
	}
	
	private void closeDocument(Dispatch doc){
		Dispatch.call(doc, "Close");
	}

	public void quitWord() {
		if(wordApp != null){
			wordApp.invoke("Quit");
			wordApp = null;
			activeDocument = null;
		}
		ComThread.Release();
	}
	
	public List convertWithTasks(String filePath,int t,AttachmentContext ac,List list) {
		return DocumentSplitter.instance.split(filePath, ac, list);
	}

	
	/**
	 * Returns when either file is missing. The insertion point is placed after the last paragraph
	 * of toPath. The text of newPath, from its first paragraph's Start to its last paragraph's
	 * End, is copied and pasted there, and toPath is saved. Both documents are closed, but Word
	 * keeps running.
	 */
	public void appendDocument(String toPath, String newPath) {
		
		Dispatch curDoc=null;
		Dispatch newDoc=null;
		Dispatch paragraphs=null;
		Dispatch range=null;
		
		int startLoc=0;
		int endLoc=0;
		int count=0;
		if(!new File(toPath).exists()) return;
		if(!new File(newPath).exists()) return;
		
		curDoc = openDocument(toPath);
		paragraphs = Dispatch.get(curDoc, "Paragraphs").toDispatch();
		
		count = Dispatch.get(paragraphs, "Count").getInt();
		
		range = Dispatch.call(
				Dispatch.call(paragraphs, "Item", new Variant(count)).toDispatch(), "Range").toDispatch();
		Dispatch.call(range, "Select");
		
		
		// wordApp was started by the openDocument call above; moving right places the selection
		// after the last paragraph, at the end of the document.
		Dispatch.call(Dispatch.get(wordApp,"Selection").toDispatch(), "MoveRight", new Variant(1), new Variant(1));
		
		// 目标文档末尾的插入位置
		Dispatch insertRange = Dispatch.get(Dispatch.get(wordApp,"Selection").toDispatch(), "Range").toDispatch();
		
		newDoc = openDocument(newPath);
		
		paragraphs = Dispatch.get(newDoc, "Paragraphs").toDispatch();
		
		count = Dispatch.get(paragraphs, "Count").getInt();
		
		startLoc = Dispatch.get(
				Dispatch.get(Dispatch.call(paragraphs, "Item", new Variant(1)).toDispatch(), "Range").toDispatch(), 
				"Start").getInt();
		endLoc = Dispatch.get(
				Dispatch.get(Dispatch.call(paragraphs, "Item", new Variant(count)).toDispatch(), "Range").toDispatch(), 
				"End").getInt();
		
		range = Dispatch.call(newDoc, "Range",new Variant(startLoc),
				new Variant(endLoc)).toDispatch();
		Dispatch.call(range, "Select");
		
		// The copy goes through the system clipboard, which is overwritten.
		Dispatch.call(Dispatch.get(wordApp,"Selection").toDispatch(), "Copy");
		
		Dispatch.call(insertRange, "Select");
		
		
		Dispatch.call(insertRange, "Paste");
		Dispatch.call(curDoc, "Save");
		closeDocument(curDoc); 
		closeDocument(newDoc);

	}
	
	public static void main(String[] args) {
		WordDocumentHelper hp = new WordDocumentHelper();
		hp.quitWord();
	}

	/**
	 * Returns the trimmed text of paragraph 1. The finally block closes the document and quits
	 * Word even when reading fails.
	 */
	public String readFirstParagraph(String docPath) {
		Dispatch curDoc=null;
		String text=null;

		
		curDoc = openDocument(docPath);
		if(curDoc==null)
			return "";
		
		try{
			Dispatch paragraphs = Dispatch.get(curDoc, "Paragraphs").toDispatch();
			Dispatch item = Dispatch.call(paragraphs, "Item", Integer.valueOf(1)).toDispatch();
		
			text = Dispatch.get(
				Dispatch.get(item, "Range").toDispatch(), 
				"Text").toString();
			if(text!=null){
				text = text.trim();
			}
			return text;
		}finally{
			closeDocument(curDoc);
			quitWord();
		}

	}
	
	
}
