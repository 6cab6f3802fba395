package com.lormeria.cbod.flex.word;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ixvavex.testcenter.excel.ResultNode;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.lormeria.cbod.flex.document.word.model.TaskNode;
import com.lormeria.cbod.flex.word.model.AttachmentContext;

/**
 * Cuts a Word requirement document into one document per table-of-contents entry (through Word,
 * see WordConverter) and returns the requirements as a tree of ResultNodes.
 */
public class DocumentSplitter {

	/**
	 * Shared instance. split keeps no fields, and each call drives Word through its own
	 * WordConverter.
	 */
	public static final DocumentSplitter instance = new DocumentSplitter();

	/**
	 * @param filePath the .doc file
	 * @param ac progress shown to the client
	 * @param files receives the split files (and their temp folder, last)
	 * @return the top-level requirements, each with its children
	 */
	public List split(String filePath, AttachmentContext ac, List files) {
		WordConverter converter = new WordConverter();
		Dispatch doc = converter.openDocument(new File(filePath));
		try {
			TaskNode root = readContents(doc);
			converter.exportTaskTree(doc, root, ac, files);
			return toResults(root, null);
		} finally {
			// Runs even when reading or exporting throws, so the source document is not left open
			// in Word.
			converter.closeDocument(doc);
		}
	}

	/** Nests the table-of-contents entries by the level their style names ("TOC 2", "目录 2"). */
	private TaskNode readContents(Dispatch doc) {
		TaskNode root = new TaskNode(null, null);
		Dispatch toc = Dispatch.call(Dispatch.get(doc, "TablesOfContents").toDispatch(), "Item",
				new Variant(1)).toDispatch();
		Dispatch paragraphs = Dispatch.get(Dispatch.get(toc, "Range").toDispatch(), "Paragraphs").toDispatch();
		int count = Dispatch.get(paragraphs, "Count").getInt();
		// Holds the last entry seen at each level, with the root at index 0. A level is the style
		// name's final digit (0–9), so 11 slots cover every index written.
		TaskNode[] open = new TaskNode[11];
		open[0] = root;
		for (int i = 1; i <= count; i++) {
			Dispatch p = Dispatch.call(paragraphs, "Item", new Variant(i)).toDispatch();
			Dispatch range = Dispatch.get(p, "Range").toDispatch();
			String style = Dispatch.get(Dispatch.get(p, "Style").toDispatch(), "NameLocal").getString();
			// A style name not ending in a digit counts as level 1.
			int level = Character.isDigit(style.charAt(style.length() - 1))
					? style.charAt(style.length() - 1) - '0' : 1;
			TaskNode parent = root;
			// For example, "TOC 3" right after "TOC 1" attaches to that TOC 1 entry. With no
			// shallower entry open, it goes under the root.
			for (int l = level - 1; l > 0; l--) {
				if (open[l] != null) {
					parent = open[l];
					break;
				}
			}
			TaskNode node = new TaskNode(p, Dispatch.get(range, "Text").getString().trim());
			parent.addChild(node);
			open[level] = node;
			// Clearing deeper slots keeps later entries from attaching under an earlier sibling's
			// children.
			for (int l = level + 1; l < open.length; l++) {
				open[l] = null;
			}
		}
		return root;
	}

	private List toResults(TaskNode node, ResultNode parent) {
		List list = new ArrayList();
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			TaskNode child = (TaskNode) it.next();
			ResultNode rn = child.getResult();
			// An entry without a result is dropped together with its whole subtree.
			if (rn == null) {
				continue;
			}
			rn.setParent(parent);
			List sub = toResults(child, rn);
			if (!sub.isEmpty()) {
				rn.setChildren(sub);
			}
			list.add(rn);
		}
		return list;
	}
}
