/*
 * Drives Microsoft Word through the JACOB COM bridge to split a document along a task tree into
 * one .doc file per node, convert .doc files to HTML with rewritten image paths, count tables of
 * contents, and build a .doc from HTML with its pictures replaced. A hidden Word instance is
 * started on first use, kept in wordApp and reused by the other methods. Much of the work passes
 * through Word's shared Selection, so each step that selects a range must run before the step that
 * copies or reads it. quitWord closes the active document, quits Word and releases the COM thread,
 * and countTableOfContents and insertPicturesAndSave call it themselves before they return.
 */
package com.lormeria.cbod.flex.word;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.excel.ResultNode;
import com.lormeria.cbod.flex.word.model.AttachmentContext;
import com.lormeria.cbod.flex.document.word.model.TaskNode;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * ClassName:WordConverter 
 * 
 * Description: 操作word的组件类，主要讲解的操作一下几点
 * <li>打开/关闭/退出 word文档
 * <h2>1.打开/关闭/退出 Word文档</h2>
 * <p>Dispatch对象表示一个可以调用其方法的OLE/ActiveX对象。因为，文档本身也是一个Dispatch对象，一次任何打开/导入文档都要得到一个Dispatch对象。关闭时，调用该Dispatch的Close方法即可。退出Word很简单，只要调用ActiveXComponent的invoke方法传递 (“Quit”, new Variant[] {})
 * 
*/
public class WordConverter {
	/**
	 * The single Word instance, created by getWordApplication and cleared by quitWord; methods
	 * that read Selection straight from this field need Word to be started already, for example by
	 * an earlier openDocument.
	 */
	private ActiveXComponent wordApp;
	private Dispatch documents;
	/**
	 * When non-null, getDocuments returns it in place of the Documents collection, and quitWord
	 * closes it before quitting Word.
	 */
	private Dispatch activeDocument;
	public static String outputDir;

	/**
	 * The calling thread is made a COM single-threaded apartment before Word is created, and
	 * quitWord releases that thread, so the calls between the two should come from the same
	 * thread.
	 */
	private ActiveXComponent getWordApplication() {
		if (wordApp == null) {
			ComThread.InitSTA();
			wordApp = new ActiveXComponent("Word.Application");
			wordApp.setProperty("Visible", new Variant(false));
			documents = wordApp.getObject();
		}
		return wordApp;
	}

	/**
	 * Fields are set to null, so the next call that needs Word starts a new instance;
	 * ComThread.Release runs even if Word was never started.
	 */
	public void quitWord() {
		if (activeDocument != null) {
			Dispatch.call(activeDocument, "Close");
			activeDocument = null;
		}

		if (wordApp != null) {
			wordApp.invoke("Quit", new Variant[] {});
			wordApp = null;
		}
		ComThread.Release();
	}

	/*
	 * 得到document对象。 @return
	 */
	private Dispatch getDocuments() {
		// Asking for Documents starts Word when needed; Open and Add are called on whatever this
		// returns.
		if (activeDocument == null)
			return getWordApplication().getProperty("Documents").toDispatch();
		else
			return activeDocument;
	}

	/**
	 * 打开一个文档 @param file 待打开的word文档
	 */
	public Dispatch openDocument(File file) {
		// The absolute path is passed so the result does not depend on Word's current folder.
		return Dispatch.call(getDocuments(), "Open",
				new Object[] {  file.getAbsolutePath() }).toDispatch();
	}

	/**
	 * 关闭文档 @param Dispatch doc
	 */
	public void closeDocument(Dispatch doc) {
		// A null document is ignored.
		if(doc == null)
			return;
		Dispatch.call(doc, "Close");
	}

	/**
	 * 
	 * 将任务树表示的文档分割成小文件 @param doc @param rootNode
	 */
	public void exportTaskTree(Dispatch doc, TaskNode rootNode,
			AttachmentContext ac, List results) {

		// A relative folder, so it resolves against the process working directory.
		String filePrefix = "temp" + File.separator;
		File tempdir = new File(filePrefix);
		if (!tempdir.exists()){
			tempdir.mkdirs();
		}

		// Files go into results in depth-first order, one per child node; the folder itself is
		// added last.
		exportChildren(filePrefix, rootNode, doc, ac, results);
		results.add(tempdir);
	}

	/**
	 * 
	 * 将parent的子节点存为doc，每处理好一个ResultNode向ac输出状态
	 * 
	 * @param filePrefix
	 * @param parent
	 *            每个parent的doc名称相对唯一
	 * @param doc
	 * @param ac
	 * @param results
	 *            保存生成的文件
	 */
	private void exportChildren(String filePrefix, TaskNode parent,
			Dispatch doc, AttachmentContext ac, List results) {
		// For each child, addRequirement selects the node's text, that selection is copied into a
		// new .doc, and then the child's own children are handled the same way. The file is
		// recorded even when addRequirement returns null; in that case whatever Word currently has
		// selected is saved.
		List children = parent.getChildren();
		File file = null;
		ResultNode reqResult = null;
		String filename = null;
		for (Iterator it = children.iterator(); it.hasNext();) {
			TaskNode child = (TaskNode) it.next();

			/* 从文档截取节点对应的需求 */

			reqResult = addRequirement(child, doc, ac);
			// Names come from System.nanoTime(), which keeps them apart inside the shared temp
			// folder.
			file = new File(filePrefix
					+ System.nanoTime() + ".doc");
			ac.setStatus(file.getName());

			filename = file.getAbsolutePath(); // 生成完整路径
			results.add(file); // 保存到list
			// Only a built ResultNode gets the full path of its file.
			if (reqResult != null) {
				reqResult.setName(filename);
			}
			// Must follow addRequirement, which leaves the node's range selected.
			saveSelectionAsDoc(filename, doc);

			if (!child.isLeaf()) {
				exportChildren(filePrefix, child, doc, ac, results);
			}
		}
	}

	/**
	 * Copies the current selection to the clipboard, adds an empty document, pastes into it, saves
	 * it under filename and closes it. The caller must select the content first, and the system
	 * clipboard is overwritten.
	 */
	private void saveSelectionAsDoc(String filename, Dispatch doc) {
		Dispatch selection = Dispatch.get(wordApp,"Selection").toDispatch();
		Dispatch.call(selection, "Copy"); // 复制选中部分

		Dispatch tempDoc = Dispatch.call(getDocuments(), "Add").toDispatch();
		// Activating the new document moves Word's Selection into it, so the paste on the next
		// line lands there and not in the source.
		Dispatch.call(tempDoc, "Activate");
		Dispatch.call(Dispatch.get(Dispatch.get(wordApp,"Selection").toDispatch(),"Range").toDispatch(), "Paste");

		Dispatch.call(tempDoc, "SaveAs", new Variant(filename));

		closeDocument(tempDoc);
	}

	/**
	 * 
	 * 拆分文档之后，选中当前节点child对应的范围,包括title和子节点内容，将指定一个需求对象
	 * 
	 * @param child
	 *            需要拆分出来的范围就是下一个和它同级别的起点
	 * @param doc
	 * @param ac
	 */
	private ResultNode addRequirement(TaskNode child, Dispatch doc,
			AttachmentContext ac) {

		// The child's range is selected and its first hyperlink is followed, which moves Selection
		// to the linked heading in doc. The heading's paragraphs give the start; for a leaf the
		// end is pushed out over the following paragraphs with a deeper outline level. The result
		// is that range, left selected, plus a ResultNode attached to the child.
		if (child == null)
			return null;

		int c_level = 0;

		Dispatch childRange = Dispatch.get(child.getDocument(), "Range")
				.toDispatch();

		ac.setStatus("当前任务：".concat(Dispatch.get(childRange, "Text")
				.getString()));
		// If progress plus one is above 70 it is set to 70, otherwise 2 is added: 40 becomes 42,
		// and 70 or more becomes 70.
		ac.setProgress(ac.getProgress().intValue() + 1 > 70 ? 70 : 
			ac.getProgress().intValue() + 2);
		Dispatch.call(childRange, "Select");

		// 分析标题节点链接，非常特殊的Word用法。
		Dispatch selection = Dispatch.get(wordApp, "Selection").toDispatch();
		Dispatch hyperlinks = Dispatch.get(selection, "HyperLinks")
				.toDispatch();
		int count = Dispatch.get(hyperlinks, "Count").getInt();
		System.out.println("超链接个数:" + count);

		// Without a hyperlink the requirement text cannot be located, so no result is built.
		if (count <= 0) {
			return null;
		}

		// Following the link moves Word's Selection to its target, which the next block reads.
		Dispatch.call(Dispatch.call(hyperlinks, "Item", new Variant(1))
				.toDispatch(), "Follow");

		try {
			selection = Dispatch.get(wordApp, "Selection").toDispatch();
			// 此时为选中的需求段落
			Dispatch paragraphs = Dispatch.get(selection, "Paragraphs")
					.toDispatch(); // 段落

			/* 得到当前段落对应的level */
			c_level = Dispatch.get(paragraphs, "Outlinelevel").getInt();

			// The first paragraph's Start and the last paragraph's End bound the selected text.
			int count_p = Dispatch.get(paragraphs, "Count").getInt();

			Dispatch first = Dispatch.call(paragraphs, "Item", new Variant(1)).toDispatch();

			Dispatch firstRange = Dispatch.get(first, "Range").toDispatch();

			int firstStart = Dispatch.get(firstRange, "Start").getInt();

			Dispatch end = Dispatch.call(paragraphs, "Item", new Variant(count_p)).toDispatch();
			int lastEnd = Dispatch.get(Dispatch.get(end, "Range")
					.toDispatch(), "End").getInt();

			System.out.println("Count:" + count_p);

			// The bounds are read again from Word's Range object so that later steps use Word's
			// own values.
			Dispatch range = Dispatch.call(doc, "Range",
					new Variant(firstStart), new Variant(lastEnd)).toDispatch();
			firstStart = Dispatch.get(range, "Start").getInt();
			lastEnd = Dispatch.get(range, "End").getInt();

			// 如果是叶子节点，则计算当前文档的最后摸个位置
			if (child.isLeaf()) {
				// Steps paragraph by paragraph from the last selected one and stops at the first
				// paragraph whose outline level is not deeper than c_level, or when Next fails at
				// the end of the document. Example: with heading level 2 and next levels 3, 3, 2,
				// the end grows over the two level-3 paragraphs and stops before the level-2
				// heading.
				while (true) { // 遍历选中需求的所有段落
					int nextLevel;
					try {
						// end moves forward before its level is checked, so after the loop it
						// points at the first paragraph that was left out.
						Dispatch next = Dispatch.call(end, "Next", new Variant(1)).getDispatch();
						end = next;
						
						nextLevel = Dispatch.get(next, "Outlinelevel").getInt();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					if (nextLevel <= c_level)
						break;
					range = Dispatch.get(end, "Range").toDispatch();
					lastEnd = Dispatch.get(range, "End").getInt();
				}
			}

			// 此标题节点不包括文本内容
			if (lastEnd < firstStart) {
				lastEnd = Dispatch.get(range, "End").getInt();
			}
			// The final range is selected because saveSelectionAsDoc copies whatever is selected.
			range = Dispatch.call(doc, "Range", new Variant(firstStart),
					new Variant(lastEnd)).toDispatch();
			Dispatch.call(range, "Select");

			// The index stores the heading's outline level; the title is the full text of the
			// chosen range.
			ResultNode rn = new ResultNode();
			rn.setFailCount(0);
			rn.setDuration(0);
			rn.appendText("");
			rn.setIndex(c_level);
			rn.setUniqueKey(extractRequirementName(child.getTitle()));
			rn.setTitle(Dispatch.get(range, "Text").getString());

			// 添加结果到当前节点
			child.addResult(rn);
			System.out.println("添加需求");
			return rn;

		} catch (Exception e) {
			// Any COM failure gives null and leaves Selection wherever it stopped.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Drops everything up to the first space and everything from the last tab on. Example: "3.1
	 * Login check\tPass" becomes "Login check\tPass" and then "Login check". A title without a
	 * space keeps its start, because indexOf gives -1 and +1 makes it 0. After trimming, the title
	 * must still contain a tab, or substring throws StringIndexOutOfBoundsException.
	 */
	public static String extractRequirementName(String title) {
		if (title == null)
			return "";
		title = title.trim();
		if (title.equals(""))
			return "";

		// 去除序号名词
		title = title.substring(title.indexOf(" ") + 1);
		// 去除后面的试验结果
		title = title.substring(0, title.lastIndexOf("\t"));
		return title;

	}

	/**
	 * Adds a Toc field at the range of the current selection and saves newDoc; Word must be
	 * running and the selection must already sit in newDoc.
	 */
	public void insertTableOfContents(Dispatch newDoc) {

		Dispatch selection = Dispatch.get(wordApp, "Selection").toDispatch();

		Dispatch range = Dispatch.get(selection, "Range").toDispatch();
		Dispatch fields = Dispatch.call(selection, "Fields").toDispatch();

		Dispatch.call(fields, "Add", new Object[] { range, new Variant(-1),
				new Variant("Toc"), new Variant(true) });

		Dispatch.call(newDoc, "Save");
	}

	/*
	 * 将word转化为html文档
	 */
	public void convertToHtml(File sourceFile,
			Integer taskId, Integer resultId, String filePath,
			AttachmentContext attachment, String user) {
		
		// A missing source is skipped without error.
		if(!sourceFile.exists())
			return;

		// taskId is appended directly, so filePath must end with a separator: "/data/" with task 7
		// and result 12 gives "/data/7/12.html".
		filePath = filePath + taskId;

		File requirementResultFolder = new File(filePath);
		if (!requirementResultFolder.exists()) {
			requirementResultFolder.mkdirs();

		}
		filePath = filePath + File.separator + resultId + ".html";
		System.out.println(filePath);

		Dispatch doc = openDocument(sourceFile);

		if (attachment != null) {
			// Adds one, capped at 99: 50 becomes 51, and 99 stays 99.
			attachment.setProgress(attachment.getProgress().intValue() + 1 > 99 ? 99 : 
				attachment.getProgress().intValue() + 1);
			attachment.setStatus(LanguageBundle.translate("requirement.import.convertHTML", user)
					.concat(new File(filePath).getName()));
		}
		Dispatch.call(doc, "SaveAs", new Variant(filePath), new Variant(10));
		closeDocument(doc);

		// The task id is passed as the folder name, so image sources point under
		// /TestLab/file/<taskId>/requirement/<taskId>/.
		rewriteImagePaths(filePath, String.valueOf(taskId), resultId);

	}

	/**
	 * Saves the source in format 11 as a nanoTime-named .xml file in the working directory. The
	 * image file references read from it are then used to copy images for the tags found in
	 * targetFile. Nothing happens when no references are found.
	 */
	private void embedImages(File sourceFile, File targetFile)
			throws IOException {
		File xml = new File(String.valueOf(System.nanoTime()).concat(".xml"));
		Dispatch doc = openDocument(sourceFile);
		Dispatch.call(doc, "SaveAs", new Variant(xml.getAbsolutePath()),
				new Variant(11));
		closeDocument(doc);
		System.out.println(xml.getAbsolutePath());

		List filerefer = ImageXmlExtractor.loadImages(xml);

		if (filerefer == null || filerefer.size() == 0) {

			return;
		}

		processHtmlImages(targetFile, filerefer);
	}

	/**
	 * Reads targetFile as GBK and joins its lines with the platform line separator. The only
	 * effect comes from the file copies made by replaceImageTags.
	 */
	private void processHtmlImages(File targetFile, List fileRefers)
			throws IOException {
		BufferedReader buf = new BufferedReader(new InputStreamReader(
				new FileInputStream(targetFile), "gbk"));
		String str = null;

		String sep = System.getProperty("line.separator"); // 获取不同操作系统的换行符
		StringBuffer contents = new StringBuffer();
		String fileContent = null;
		while ((str = buf.readLine()) != null) {
			contents.append(str).append(sep); // 将每行文件的内容读取出来然后在后面加上换行符
		}
		buf.close();
		fileContent = contents.toString(); // 得到sbReturn中的内容然后从新转成String类型
		replaceImageTags(fileContent, fileRefers);
	}

	/**
	 * Walks the <img and <input tags in the content. Each tag's src is resolved under
	 * SessionConfigListener.realPath by dropping its first character and everything before the
	 * next '/'. Example: "files/img1.png" becomes "/img1.png". The i-th entry of fileRefers is
	 * then copied to that path, so fileRefers needs an entry for every tag handled.
	 */
	private void replaceImageTags(String fileContent, List fileRefers) throws IOException {
		if (fileContent.indexOf("<img ") == -1 && fileContent.indexOf("<input ") == -1) {
			return;
		} else {
			String fileContentTemp = "";
			String imgTag = "";
			String fileContentTail = "";
			String realImage = "";
			String realPath = "";
			String realAbsolutePath = "";
			int i = 0;
			while ((fileContent.indexOf("<img ") != -1)
					|| (fileContent.indexOf("<input ") != -1)) {
				if (fileContent.indexOf("<img ") < fileContent.indexOf("<input ")) {
					fileContentTemp = fileContent.substring(fileContent
							.indexOf("<img "));
					imgTag = fileContentTemp.substring(0, fileContentTemp
							.indexOf(">"));
					;
					fileContentTail = fileContentTemp
							.substring(fileContentTemp.indexOf(">"));
					realAbsolutePath = imgTag.substring(imgTag
							.indexOf("src=\"")
							+ 5);
					realImage = realAbsolutePath.substring(0, realAbsolutePath
							.indexOf("\""));
					System.out.println(SessionConfigListener.realPath);
					realPath = realImage.substring(1);
					realPath = realPath.substring(realPath.indexOf("/"));
					realPath = SessionConfigListener.realPath.concat("/").concat(
							realPath);
					copyFile(realPath, (String) fileRefers.get(i));

					fileContentTail = fileContentTail.replaceFirst("<img ",
							"李明远img");

					fileContent = fileContentTail;
				} else {
					fileContent = fileContent.substring(fileContent
							.indexOf("<img "));
					imgTag = fileContent.substring(0, fileContent
							.indexOf(">"));
					if (imgTag.indexOf(" type=\"image\"") == -1)
						continue;
					fileContentTail = fileContent.substring(fileContent
							.indexOf(">"));
					realAbsolutePath = imgTag.substring(imgTag
							.indexOf("src=\"")
							+ 5);
					realImage = realAbsolutePath.substring(0, realAbsolutePath
							.indexOf("\""));
					System.out.println(SessionConfigListener.realPath);
					realPath = realImage.substring(1);
					realPath = realPath.substring(realPath.indexOf("/"));
					realPath = SessionConfigListener.realPath.concat("/").concat(
							realPath);
					copyFile(realPath, (String) fileRefers.get(i));

					fileContentTail = fileContentTail.replaceFirst("<input ",
							"李明远input");

					fileContent = fileContentTail;
				}

				i++;
			}
		}
	}

	/**
	 * The first argument is the destination. The whole source is read into one buffer sized by
	 * available(), written out, and then the source file is deleted.
	 */
	private void copyFile(String realPath, String sourcePath)
			throws IOException {
		File targetFile = new File(realPath);
		File sourceFile = new File(sourcePath);
		byte[] buffer = null;
		InputStream bufferedInput = new BufferedInputStream(
				new FileInputStream(sourceFile));
		buffer = new byte[bufferedInput.available()];
		bufferedInput.read(buffer);
		bufferedInput.close();
		OutputStream bufferedOutput = new BufferedOutputStream(
				new FileOutputStream(targetFile));
		bufferedOutput.write(buffer);
		bufferedOutput.flush();
		bufferedOutput.close();
		sourceFile.delete();
	}

	/**
	 * Reads the HTML as GBK, rewrites its image sources and writes the result back to the same
	 * file in GBK. A missing file is skipped, and exceptions are printed.
	 */
	private void rewriteImagePaths(String filePath, String requirementName, int requirementId) {
		File originalFile = new File(filePath);
		String fileContent = "";
		if (!originalFile.exists())
			return;

		try {
			BufferedInputStream input = new BufferedInputStream(
					new FileInputStream(originalFile));

			BufferedReader buf = new BufferedReader(new InputStreamReader(
					input, "GBK"));
			String str = null;

			String sep = System.getProperty("line.separator"); // 获取不同操作系统的换行符

			while ((str = buf.readLine()) != null) {
				fileContent = new StringBuilder(String.valueOf(fileContent)).append(str).append(sep).toString(); // 将每行文件的内容读取出来然后在后面加上换行符
			}

			String rewrittenContent = rewriteHtmlImageSrc(fileContent,
					requirementName, requirementId);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(originalFile), "gbk"));
			out.write(rewrittenContent);
			out.flush();
			out.close();

			return;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pass cuts out the first "<img" tag up to its '>' and replaces its src. Every '<' in the
	 * finished tag is then swapped for a placeholder, so the next indexOf moves on to the
	 * following tag. After the loop, the placeholder followed by "img" is turned back into "<img".
	 * Example: src "a_files/image001.jpg" with name "7" becomes
	 * "/TestLab/file/7/requirement/7/a_files/image001.jpg".
	 */
	private String rewriteHtmlImageSrc(String fileContent, String requirementName, int requirementId) {
		if (fileContent.indexOf("<img") == -1)
			return fileContent;
		// 将html中的图片路径替换为/TestLab/file/下的路径，已处理的标签先用占位符标记
		String before = "";
		String after = "";
		String imgTag = "";
		String image = "";
		String imageAbsolutePath = "";
		String replacement = "";

		while (true) {
			int i = fileContent.indexOf("<img");
			if (i == -1)
				break;
			before = fileContent.substring(0, i);
			after = fileContent.substring(i);
			i = after.indexOf(">");
			imgTag = after.substring(0, i + 1);
			after = after.substring(i + 1);
			System.out.println(imgTag);
			imageAbsolutePath = imgTag.substring(imgTag.indexOf("src=\"") + 5);
			image = imageAbsolutePath.substring(0, imageAbsolutePath
					.indexOf("\""));
			System.out.println(image);
			replacement = "src=\"/TestLab/file/" + requirementName + "/requirement/"
					+ requirementName + "/" + image
					+ "\"";
			imgTag = imgTag.replaceAll("src=\"(.|\r|\n|\t)*\"", replacement).replace(
					"<", "远哥哥");
			fileContent = new StringBuilder(String.valueOf(before)).append(imgTag).append(after).toString();
		}

		fileContent = fileContent.replaceAll("远哥哥img", "<img");
		return fileContent;
	}

	/**
	 * Returns 0 for a missing file; otherwise it reads TablesOfContents.Count and then quits Word,
	 * which ends this object's Word session.
	 */
	public int countTableOfContents(String filepath) {
		File file = new File(filepath);
		int c = 0;
		if (!file.exists())
			return c;
		
		Dispatch pThisDoc = openDocument(file);
		/*
		 * 如果文档打开失败，返回
		 */
		if (pThisDoc == null) {
			return c;
		}

		Dispatch toc = Dispatch.get(pThisDoc, "TablesOfContents").toDispatch();
		c = Dispatch.get(toc, "Count").getInt();
		closeDocument(pThisDoc);

		quitWord();

		return c;
	}

	/**
	 * Writes an HTML wrapper around tocContent over the file at docTemplatePath; a failure there
	 * returns null. htmlContent goes to a nanoTime-named .html file in the same folder.
	 * insertPicturesAndSave turns that file into a .doc next to it, and the temporary .html is
	 * deleted.
	 */
	public File createDocFromHtml(String docTemplatePath, String htmlContent,
			List imgs, String tocContent) {

		File sourceFile = new File(docTemplatePath);
		try {
			String startElement = "<html xmlns:v=\"urn:schemas-microsoft-com:vml\"xmlns:o=\"urn:schemas-microsoft-com:office:office\"xmlns:w=\"urn:schemas-microsoft-com:office:word\"xmlns:st1=\"urn:schemas-microsoft-com:office:smarttags\"xmlns=\"http://www.w3.org/TR/REC-html40\">";
			OutputStreamWriter outer = new OutputStreamWriter(
					new BufferedOutputStream(new FileOutputStream(sourceFile)),
					"gbk");
			outer.write(startElement.concat(tocContent).concat("</html>"));
			outer.flush();
			outer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Each name comes from its own nanoTime call, so the .html and .doc files get different
		// names.
		File docSourceFile = new File(sourceFile.getParent()
				.concat(File.separator)
				.concat(String.valueOf(System.nanoTime())).concat(".html"));
		try {
			OutputStreamWriter outer = new OutputStreamWriter(
					new BufferedOutputStream(
							new FileOutputStream(docSourceFile)), "gbk");
			outer.write(htmlContent);
			outer.flush();
			outer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		File docFile = new File(sourceFile.getParent()
				.concat(File.separator)
				.concat(String.valueOf(System.nanoTime())).concat(".doc"));

		insertPicturesAndSave(docSourceFile.getAbsolutePath(),
				docFile.getAbsolutePath(), imgs);
		docSourceFile.delete();

		return docFile;

	};

	/**
	 * The HTML is opened with ConfirmConversions false and ReadOnly true and saved to docPath in
	 * format 0. Close is then called on the Documents collection, which closes every open
	 * document. The saved .doc is reopened, and each inline shape p gets picture p of images at
	 * its range, after which the old shape is deleted. images needs at least as many entries as
	 * there are inline shapes.
	 */
	@SuppressWarnings("unused")
	public void insertPicturesAndSave(String documentPath, String docPath,
			List images) {
		Dispatch m_doc = null;
		List originals = null;

		try {
			Dispatch docs = getDocuments();
			m_doc = Dispatch
					.invoke(
							docs,
							"Open",
							Dispatch.Method,
							new Object[] { documentPath, new Variant(false),
									new Variant(true)
							}, new int[1]).toDispatch();

			Dispatch.invoke(
					m_doc,
					"SaveAs",
					Dispatch.Method,
					new Object[] { docPath, new Variant(0) }, new int[1]);

			closeDocument(docs);

			m_doc = openDocument(new File(docPath));
			// A copy of the original paths, taken before copyImagesToTemp overwrites the list
			// entries; finally uses it to delete only the temporary copies.
			originals = new ArrayList(images);
			copyImagesToTemp(images);

			Dispatch inlineshapes = Dispatch.get(m_doc, "InlineShapes")
					.toDispatch();
			int count = Dispatch.get(inlineshapes, "Count").getInt();
			Dispatch shape = null;
			for (int p = 1; p <= count; p++) {
				File f = new File((String) images.get(p - 1));
				shape = Dispatch.call(inlineshapes, "Item",
						new Object[] { new Variant(p) }).toDispatch();
				Dispatch range = Dispatch.get(shape, "Range").toDispatch();
				Dispatch.call(range, "Select");
				Dispatch.call(inlineshapes, "AddPicture", new Object[] {
						f.getAbsolutePath(), new Variant(false),
						new Variant(true), range });

				Dispatch.call(shape, "Delete");
			}
			Dispatch.call(m_doc, "Save");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (m_doc != null)
				Dispatch.call(m_doc, "Close", new Variant(false));
			// Always runs, so every call ends this object's Word session.
			quitWord();

			for (Iterator iter = images.iterator(); iter.hasNext();) {
				String el = (String) iter.next();
				if (originals != null && !originals.contains(el))
					new File(el).delete();
			}

		}

	}

	
	/**
	 * Each image is copied to a nanoTime-named file in the working directory, and its list entry
	 * is replaced with the copy's absolute path, so the list must allow set. The extension is
	 * taken before URL-decoding: "C:/img/a%20b.png" reads "C:/img/a b.png" and writes
	 * "<nanoTime>.png". A path without a '.' makes substring throw.
	 */
	private void copyImagesToTemp(List images) throws IOException{
		
		InputStream fs_in = null;
		OutputStream fs_out = null;
		byte[] buffer = null;
		int seq = 0;
		
		for(Iterator iter = images.iterator();iter.hasNext();){
			
			String el = (String) iter.next();
			String suffix = el.substring(el.lastIndexOf("."));

			File temp = new File(String.valueOf(System.nanoTime()).concat(suffix));
			el = URLDecoder.decode(el, "utf-8");
			File file = new File(el);
			
			fs_in = new BufferedInputStream(
					new FileInputStream(file));
			buffer = new byte[fs_in.available()];
			fs_in.read(buffer);
			fs_in.close();
			fs_out = new BufferedOutputStream(
					new FileOutputStream(temp));
			fs_out.write(buffer);
			fs_out.flush();
			fs_out.close();
			images.set(seq, temp.getAbsolutePath());
			seq++;
			
		}
		

		
	}
	/**
	 * Manual run against fixed paths: prints the paragraph count, saves the document as HTML, then
	 * closes it and quits Word.
	 */
	public static void main(String[] args) {
		WordConverter converter = new WordConverter();
		Dispatch doc = converter.openDocument(new File("D:/test.doc"));
		Dispatch paragraphs = Dispatch.get(doc, "Paragraphs").toDispatch();
		System.out.print(Dispatch.get(paragraphs, "Count").getInt());
		Dispatch.call(doc, "SaveAs", new Variant("D:/test122.html"), new Variant(10),new Variant(1));
		converter.closeDocument(doc);
		converter.quitWord();
	}

}
