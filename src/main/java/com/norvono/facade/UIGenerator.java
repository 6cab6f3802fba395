/*
 * Renders HTML form controls for fields defined either in a context looked up by name from
 * ContextRegistry or in a form TxContext, and manages attachment rows stored in BugFileTable
 * through Hibernate. The getHtml overloads fill in defaults, find the TField and its current
 * value, and pass them to buildField or buildFieldWithExtra. Those ask PickListDAO for the field's
 * pick-list type and choose a select list, a radio group or an input/textarea. layoutHtml then
 * wraps the control and its label according to one of the STYLE_ codes. getGridHtml renders one
 * DataTable cell the same way without a label, while getID and deleteID look up and remove
 * attachment rows, keeping two semicolon-separated user-context fields in step.
 */
package com.norvono.facade;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.dictinstance.ContextRegistry;
import com.norvono.dictinstance.DataTable;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.form.TxContext;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class UIGenerator {

	public static Logger logger = Logger.getLogger(UIGenerator.class);

	/**
	 * Layout codes read by layoutHtml and radioHtml, running from 0 to 4; any other value makes
	 * layoutHtml return an empty string, so neither label nor control is shown.
	 */
	public static final int STYLE_LABEL_ON_TOP = 0;
	public static final int STYLE_LABEL_ON_LEFT = 1;
	public static final int STYLE_LABEL_ON_LEGEND_Hor = 2;
	public static final int STYLE_LABEL_ON_LEGEND_Ver = 3;
	public static final int STYLE_LABEL_NONE = 4;

	/**
	 * Full dictionary-backed form: the context is found by name in ContextRegistry, and "&nbsp;"
	 * is returned when the field is not found in it.
	 */
	public static String getHtml(String dict, String tranCode, String field, boolean required,
			int style, boolean readOnly, String pre, String next, String label, String dataType,
			String msg, String to) {
		com.norvono.dictinstance.TxContext dictInstance = getDictInstance(dict);
		TField fd = getField(dict, field);
		String value = null;
		// A missing field entry or a null value both become "", so the later select and radio
		// matching compares against an empty string rather than null.
		if (dictInstance != null && fd != null) {
			value = dictInstance.getField(fd.name) == null ? ""
					: dictInstance.getField(fd.name).getValue() == null ? ""
							: dictInstance.getField(fd.name).getValue();
		}
		// The override is written into fd.label on the TField the context returned; labelHtml
		// later reads it from there rather than from a parameter.
		if (label != null && fd != null) {
			fd.label = label;
		}
		if (fd == null) {
			return "&nbsp;";
		} else {
			return buildField(fd, fd.name, style, tranCode, readOnly, required, value, pre, next,
					dataType, msg, to);
		}
	}

	/**
	 * The returned list comes only from PickListDAO.getUpFileList, keyed by the field name passed
	 * in.
	 */
	public static List getUpFile(TxContext tx, String field) {
		TField fd = tx.getField(field);
		return PickListDAO.getUpFileList(field);
	}

	/**
	 * Form-context variant: the value is fd.getValue() as is and may be null, in which case a
	 * plain input gets no value attribute.
	 */
	public static String getHtml(TxContext tx, String tranCode, String field, boolean required,
			int style, boolean readOnly, String pre, String next, String label, String dataType,
			String msg, String to) {
		TField fd = tx.getField(field);
		String value = null;
		if (label != null && fd != null) {
			fd.label = label;
		}
		if (fd == null) {
			return "&nbsp;";
		} else {
			return buildField(fd, fd.name, style, tranCode, readOnly, required, fd.getValue(), pre,
					next, dataType, msg, to);
		}
	}

	/**
	 * Same as the form-context getHtml, except that count reaches selectHtmlByCount and must parse
	 * as an int or Integer.parseInt throws NumberFormatException; radio and input fields ignore
	 * it.
	 */
	public static String getHtml(TxContext tx, String tranCode, String field, boolean required,
			int style, boolean readOnly, String pre, String next, String label, String dataType,
			String msg, String to, String count) {
		TField fd = tx.getField(field);
		String value = null;
		if (label != null && fd != null) {
			fd.label = label;
		}
		if (fd == null) {
			return "&nbsp;";
		} else {
			return buildFieldWithExtra(fd, fd.name, style, tranCode, readOnly, required,
					fd.getValue(), pre, next, dataType, msg, to, count);
		}
	}

	/**
	 * Only the part after the last backslash is matched, so "C:\docs\a.txt" queries filename
	 * "a.txt", and a name with no backslash (lastIndexOf gives -1) is used whole. The id of the
	 * last row in list order is returned, or 0 when nothing matches.
	 */
	public static int getID(String fileName) {
		Session session = HibernateSessionFactory.getSession();
		int _id = 0;
		Query query1 = session.createQuery("from BugFileTable bf where bf.filename=:filename");
		query1.setString("filename", fileName.substring(fileName.lastIndexOf("\\") + 1,
				fileName.length()));
		List li = query1.list();
		session.close();
		if (li.size() > 0) {
			_id = ((BugFileTable) li.get(li.size() - 1)).getId();
		}
		return _id;
	}

	/**
	 * Returns null only when no session is given; with a session, the last row of the result is
	 * taken, and an empty result throws IndexOutOfBoundsException, which deleteID's catch block
	 * turns into a rollback.
	 */
	private static BugFileTable getBugFile(String id, Session oSession) {
		BugFileTable bft = null;
		if (oSession != null) {
			Query query = oSession.createQuery("from BugFileTable bf where bf.id=:id");
			query.setString("id", id);
			bft = (BugFileTable) query.list().get(query.list().size() - 1);
		}
		return bft;
	}

	/**
	 * Removes one attachment whose id equals ids exactly: drops its entry from both context
	 * fields, deletes the BugFileTable row and the stored file, and commits, all in one try block.
	 */
	public static void deleteID(String ids, UserContext txCtx, HttpServletRequest request) {
		Session oSession = null;
		Transaction tx = null;
		String oldFjmcs = null;
		String oldFileIds = null;
		try {
			oSession = HibernateSessionFactory.getSession();
			tx = oSession.beginTransaction();
			// Both originals are saved before anything changes so that the catch block can put the
			// context fields back if a later step throws.
			oldFjmcs = txCtx.getField("bug_text_table_additional_information").getValue();
			oldFileIds = txCtx.getField("bugfiletableId").getValue();
			// Entries are ';'-separated and each entry's id is the text after its last ':', e.g.
			// "report.doc:12;log.txt:15" with ids "12" keeps only "log.txt:15".
			String[] tempFjmcs = txCtx
					.getField("bug_text_table_additional_information").getValue()
					.split(";");
			String[] tempfileids = txCtx.getField("bugfiletableId").getValue().split(";");
			StringBuffer sbFiles = new StringBuffer();
			StringBuffer sbFileIDs = new StringBuffer();
			StringBuffer sbBugforBug = new StringBuffer();
			// Cleared first because the setValue below runs only for a non-empty buffer; removing
			// the only entry therefore leaves the field empty.
			txCtx.getField("bug_text_table_additional_information").setValue("");
			String fileNames = "";
			String fileID;
			for (int i = 0; i < tempFjmcs.length; i++) {
				fileID = tempFjmcs[i].substring(tempFjmcs[i].lastIndexOf(":") + 1, tempFjmcs[i].length());
				if (!ids.equals(fileID)) {
					sbBugforBug.append(tempFjmcs[i] + ";");
				}
			}
			if (sbBugforBug.length() > 0) {
				txCtx
						.getField("bug_text_table_additional_information").setValue(
								sbBugforBug.deleteCharAt(sbBugforBug.length() - 1).toString());
			}
			if (tempfileids != null) {
				for (int i = 0; i < tempfileids.length; i++) {
					if (!ids.equals(tempfileids[i])) {
						sbFiles.append(tempfileids[i] + ";");
					}
				}
				// Strips the trailing separator, so "7;9;" becomes "7;9"; a buffer that is just
				// ";" keeps it.
				if (sbFiles.length() > 1) {
					sbFiles.deleteCharAt(sbFiles.length() - 1);
				}
			}
			// Written even when nothing remains, so removing the only id leaves "".
			txCtx.getField("bugfiletableId").setValue(sbFiles.toString());
			// The row lookup and delete use the same session and transaction as the commit below.
			// The file under /file/handfile/ named by the row's folder is removed before flush and
			// commit, and the rollback in the catch block covers only the database change.
			BugFileTable bft = getBugFile(ids, oSession);
			oSession.delete(bft);
			File f = new File(request.getRealPath("/") + "/file/handfile/" + bft.getFolder());
			if (f.exists())
				f.delete();
			oSession.flush();
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			if (oldFileIds != null) {
				txCtx.getField("bug_text_table_additional_information").setValue(oldFjmcs);
				txCtx.getField("bugfiletableId").setValue(oldFileIds);
			}
			System.out.print("..........error in UIGenerator>deleteID");
			e.printStackTrace();
		} finally {
			// The session is closed on both the success and the failure path.
			if (oSession != null) {
				oSession.close();
			}
		}
	}

	/**
	 * Shorthand: editable, keeps the field's own label, and adds no dataType, msg or to
	 * attributes.
	 */
	public static String getHtml(String dict, String tranCode, String field, boolean required,
			int style, String pre, String next) {
		return getHtml(dict, tranCode, field, required, style, false, pre, next, null, null, null,
				null);
	}

	public static String getHtml(TxContext tx, String tranCode, String field,
			boolean required, int style, String pre, String next) {
		return getHtml(tx, tranCode, field, required, style, false, pre, next, null,
				null, null, null);
	}

	/**
	 * Shorthand with a label override but no validation attributes.
	 */
	public static String getHtml(TxContext tx, String tranCode, String field,
			boolean required, int style, boolean readOnly, String pre, String next, String label) {
		return getHtml(tx, tranCode, field, required, style, readOnly, pre, next, label, null,
				null, null);
	}

	public static String getHtml(String dict, String tranCode, String field, boolean required,
			int style, String pre, String next, String label) {
		return getHtml(dict, tranCode, field, required, style, false, pre, next, label, null,
				null, null);
	}

	public static String getHtml(String dict, String tranCode, String field, boolean required,
			int style, boolean readOnly, String pre, String next) {
		return getHtml(dict, tranCode, field, required, style, readOnly, pre, next, null, null,
				null, null);
	}

	/**
	 * Shorthand adding dataType and msg, which inputHtml copies verbatim onto input and textarea
	 * tags.
	 */
	public static String getHtml(TxContext tx, String tranCode, String field,
			boolean required, int style, String pre, String next, String dataType, String msg) {
		return getHtml(tx, tranCode, field, required, style, false, pre, next, null,
				dataType, msg, null);
	}

	public static String getHtml(TxContext tx, String tranCode, String field,
			boolean required, int style, String pre, String next, String dataType, String msg,
			String to) {
		return getHtml(tx, tranCode, field, required, style, false, pre, next, null,
				dataType, msg, to);
	}

	/**
	 * Uses the same registry lookup as getDictInstance, so getHtml asks ContextRegistry for the
	 * same name twice.
	 */
	private static TField getField(String dict, String field) {
		com.norvono.dictinstance.TxContext dictInstance = getDictInstance(dict);
		return dictInstance.getField(field);
	}

	private static com.norvono.dictinstance.TxContext getDictInstance(String dict) {
		return ContextRegistry.getInstance().getContext(
				dict);
	}

	/**
	 * The dict parameter receives the caller's tranCode, and only whether it is null matters here;
	 * when it is null, a message goes to standard error and "" is returned. The pick-list type
	 * from queryForPLType(fd.name, 0) chooses the control: "s" in any case gives a select, "r" a
	 * radio group, and anything else inputHtml.
	 */
	private static String buildField(TField fd, String name, int style, String dict,
			boolean readOnly, boolean required, String value, String preName, String nextName,
			String dataType, String msg, String to) {
		StringBuffer sb = new StringBuffer();
		if (dict != null) {
			PickListDAO dbi = new PickListDAO();
			String type = dbi.queryForPLType(fd.name, 0);
			if (type.compareToIgnoreCase("s") == 0) {
				sb.append(layoutHtml(selectHtml(fd, name, dict, readOnly, value), style, fd,
						required));
			} else if (type.compareToIgnoreCase("r") == 0) {
				sb.append(layoutHtml(radioHtml(fd, name, style, dict, readOnly, value), style, fd,
						required));
			} else {
				sb.append(layoutHtml(inputHtml(fd, name, readOnly, required, value, preName,
						nextName, dataType, msg, to), style, fd, required));
			}

		} else {
			System.err.println("交易码为空！");
		}
		return sb.toString();
	}

	/**
	 * Same dispatch as buildField, except that select lists come from selectHtmlByCount using
	 * count.
	 */
	private static String buildFieldWithExtra(TField fd, String name, int style, String dict,
			boolean readOnly, boolean required, String value, String preName, String nextName,
			String dataType, String msg, String to, String count) {
		StringBuffer sb = new StringBuffer();
		if (dict != null) {
			PickListDAO dbi = new PickListDAO();
			String type = dbi.queryForPLType(fd.name, 0);
			if (type.compareToIgnoreCase("s") == 0) {
				sb.append(layoutHtml(selectHtmlByCount(fd, name, dict, readOnly, value, count),
						style, fd, required));
			} else if (type.compareToIgnoreCase("r") == 0) {
				sb.append(layoutHtml(radioHtml(fd, name, style, dict, readOnly, value), style, fd,
						required));
			} else {
				sb.append(layoutHtml(inputHtml(fd, name, readOnly, required, value, preName,
						nextName, dataType, msg, to), style, fd, required));
			}
		} else {
			System.err.println("交易码为空！");
		}
		return sb.toString();
	}

	/**
	 * The red asterisk follows the label only when one exists; a null label gives "&nbsp;" even
	 * for required fields.
	 */
	private static String labelHtml(TField fd, boolean required) {
		StringBuffer label = new StringBuffer();
		if (fd.label != null) {
			label.append(fd.label);
			if (required) {
				label.append("<font color=\"red\">*</font>");
			}
		} else {
			label.append("&nbsp;");
		}
		return label.toString();
	}

	/**
	 * Options come from queryForProjectPLMemos(fd.name, 0), and the option whose value equals
	 * value is marked selected. A null name gives a bare select with no id, name or onChange.
	 */
	private static String selectHtml(TField fd, String name, String dict, boolean readOnly, String value) {
		StringBuffer sb = new StringBuffer();
		if (name != null) {
			sb.append("<select id=\"" + name + "\"");
			sb.append(" name=\"" + name + "\" class=field onChange=\"dateChange('" + name + "')\"");
		} else {
			sb.append("<select");
		}
		// A disabled select is not sent with the form by browsers, so a read-only select
		// contributes no value on submit.
		if (readOnly) {
			sb.append(" disabled");
		}
		sb.append(">\n");
		PickListDAO dbi = new PickListDAO();
		List options = dbi.queryForProjectPLMemos(fd.name, 0);

		for (ListIterator li = options.listIterator(); li.hasNext();) {
			PickListItem item = (PickListItem) li.next();
			sb.append("<option value=\"" + item.getValue() + "\"");
			if (value != null && value.equals(item.getValue())) {
				sb.append(" selected");
			}
			sb.append(">");
			sb.append(item.getDesc());
			sb.append("</option>\n");
		}
		sb.append("</select>\n");
		return sb.toString();
	}

	/**
	 * Identical to selectHtml apart from the pick-list argument, which is count parsed as an int
	 * instead of 0.
	 */
	private static String selectHtmlByCount(TField fd, String name, String dict,
			boolean readOnly, String value, String count) {
		StringBuffer sb = new StringBuffer();
		if (name != null) {
			sb.append("<select id=\"" + name + "\"");
			sb.append(" name=\"" + name + "\" class=field onChange=\"dateChange('" + name + "')\"");
		} else {
			sb.append("<select");
		}
		if (readOnly) {
			sb.append(" disabled");
		}
		sb.append(">\n");
		PickListDAO dbi = new PickListDAO();
		List options = dbi.queryForProjectPLMemos(fd.name, Integer.parseInt(count));

		for (ListIterator li = options.listIterator(); li.hasNext();) {
			PickListItem pli = (PickListItem) li.next();
			sb.append("<option value=\"" + pli.getValue() + "\"");
			if (value != null && value.equals(pli.getValue())) {
				sb.append(" selected");
			}
			sb.append(">");
			sb.append(pli.getDesc());
			sb.append("</option>\n");
		}

		sb.append("</select>\n");
		return sb.toString();
	}

	/**
	 * Emits markup only for the two legend styles; any other style returns "", so a radio
	 * pick-list shown with the top or left layout gets a label and an empty control cell.
	 */
	private static String radioHtml(TField fd, String name, int style, String dict, boolean readOnly,
			String value) {
		StringBuffer sb = new StringBuffer();
		PickListDAO dbi = new PickListDAO();
		List options = dbi.queryForProjectPLMemos(fd.name, 0);
		switch (style) {
		// Each option is a bare td cell, meant for the single tr that layoutHtml opens for this
		// style.
		case STYLE_LABEL_ON_LEGEND_Hor:
			for (ListIterator li = options.listIterator(); li.hasNext();) {
				PickListItem pli = (PickListItem) li.next();
				sb.append("<td>");
				sb.append("<input type=\"radio\"");
				if (name != null) {
					sb.append(" id=\"" + name + "\"");
					sb.append(" name=\"" + name + "\"");
				}
				if (readOnly) {
					sb.append(" disabled");
				}
				sb.append(" value=\"" + pli.getValue() + "\"");
				if (value != null && value.equals(pli.getValue())) {
					sb.append(" checked");
				}
				sb.append("/>");
				sb.append(pli.getDesc());
				sb.append("</td>\n");
			}
			break;
		// Each option starts its own row, because layoutHtml inserts this output straight into a
		// table, and id/name come from fd.name rather than the name argument.
		case STYLE_LABEL_ON_LEGEND_Ver:
			for (ListIterator li = options.listIterator(); li.hasNext();) {
				PickListItem pli = (PickListItem) li.next();
				sb.append("<tr><td>");
				sb.append("<input type=\"radio\"");
				if (fd.name != null) {
					sb.append(" id=\"" + fd.name + "\"");
					sb.append(" name=\"" + fd.name + "\"");
				}
				if (readOnly) {
					sb.append(" disabled");
				}
				sb.append(" value=\"" + pli.getValue() + "\"");
				if (value != null && value.equals(pli.getValue())) {
					sb.append(" checked");
				}
				sb.append("/>");
				sb.append(pli.getDesc());
				sb.append("</td>\n");
			}
			break;
		default:
			break;
		}
		return sb.toString();
	}

	private static String inputHtml(TField fd, String name, boolean readOnly, boolean required,
			String value, String preName, String nextName, String dataType, String msg,
			String to) {
		StringBuffer sb = new StringBuffer();

		// fd.type is compared case-insensitively. Date fields return early with a script that
		// builds a page-side dateSelector, so required, readOnly, pre, next and the validation
		// attributes have no effect on them.
		if (fd.type.compareToIgnoreCase("date") == 0) {
		
			sb.append(
					"<script language=\"javascript\">var myDate=new dateSelector();myDate.year;")
					.append("myDate.inputName='").append(fd.name).append("';")
					.append("myDate.value='").append(value).append("';")
					.append("myDate.display();")

					.append("</script>");
			return sb.toString();
		}
		else if (fd.type.compareToIgnoreCase("text") == 0) {
			// The escaped value is written both as a value attribute and as the textarea body, and
			// the box is fixed at 10 rows by 80 columns.
			if (name != null) {
				sb.append("<textarea id=\"" + name + "\"");
				sb.append(" name=\"" + name + "\"");
			} else {
				sb.append("<textarea");
			}
			sb.append(" tp=\"text\"");
			if (required)
				sb.append(" request=\"R\"");
			if (preName != null) {
				sb.append(" pre=\"" + preName + "\"");
			}
			if (nextName != null) {
				sb.append(" next=\"" + nextName + "\"");
			}
			if (readOnly) {
				sb.append(" readonly");
			}
			sb.append(" rows=\"10\" cols=\"80\"");
			sb.append(" style=\"border: 1px solid #7BA6CE\"");
			if (dataType != null)
				sb.append(" dataType=\"" + dataType + "\"");
			if (msg != null)
				sb.append(" msg=\"" + msg + "\"");
			if (to != null)
				sb.append(" to=\"" + to + "\"");
			sb.append("  onblur=\"dateChange('" + name + "')\" ");

			sb.append("value=\"" + escapeHtml(value) + "\"");
			sb.append(">" + escapeHtml(value) + "</textarea>");
			return sb.toString();
		} else {
			if (name != null) {
				sb.append("<input id=\"" + name + "\"");
				sb.append(" name=\"" + name + "\"");

				// A field with echo false becomes a password box; a null name always gives a text
				// box.
				if (fd.echo == false)
					sb.append(" type=" + "\"password\"");
				else
					sb.append(" type=" + "\"text\"");
			} else
				sb.append("<input type=\"text\"");
			// For int the width is L + (L-1)/3 + 1: a length of 7 gives 7 + 2 + 1 = 10, used for
			// both size and maxlength.
			if (fd.type.compareToIgnoreCase("int") == 0) {
				int len = fd.getLength() + (fd.getLength() - 1) / 3 + 1;
				sb.append(" size=\"" + len + "\" maxlength=\"" + len + "\"");
			} else if (fd.type.compareToIgnoreCase("dec") == 0) {
				// For dec the width is L + 1 + (L - S - 1): length 10 with scale 2 gives 10 + 1 +
				// 7 = 18. char uses L as is, and other types get no size limits.
				int len = fd.getLength() + 1 + (fd.getLength() - fd.getScale() - 1);
				sb.append(" size=\"" + len + "\" maxlength=\"" + len + "\"");
			} else if (fd.type.compareToIgnoreCase("char") == 0) {
				int len = fd.getLength();
				sb.append(" size=\"" + len + "\" maxlength=\"" + len + "\"");
			}
			// The tp marker is "ch" for char or "dec" for dec, with a fixed style for dec; other
			// types carry no tp.
			if (fd.type.compareToIgnoreCase("char") == 0) {
				sb.append(" tp=\"ch\"");
			} else if (fd.type.compareToIgnoreCase("dec") == 0) {
				sb.append(" tp=\"dec\"");
				sb.append(" style=\"ime-mode: disabled;text-align:right"
						+ "border: 1px solid #6b8fb2;height: 18px;width: 160px;color: #6b8fb2;\"");
			}
			if (required)
				sb.append(" request=\"R\"");
			if (preName != null) {
				sb.append(" pre=\"" + preName + "\"");
			}
			if (nextName != null) {
				sb.append(" next=\"" + nextName + "\"");
			}
			// length and scale are always written, whatever the type, as attributes the page's
			// scripts can read.
			sb.append(" length=\"" + fd.getLength() + "\"");
			sb.append(" scale=\"" + fd.getScale() + "\"");
			if (value != null) {
				sb.append(" value=\"" + escapeHtml(value) + "\"");
			}

			// Only this exact pattern, compared case-insensitively, adds the moneyformat key
			// handler.
			if (fd.pattern != null) {
				if (fd.pattern.compareToIgnoreCase("-N,NNN,NNN,NNN,NNN.NN") == 0) {
					sb.append(" onkeydown=\"return moneyformat(event)\"");
				}
			}

			if (readOnly) {
				sb.append(" readonly");
			}
			if (dataType != null)
				sb.append(" dataType=\"" + dataType + "\"");
			if (msg != null)
				sb.append(" msg=\"" + msg + "\"");
			if (to != null)
				sb.append(" to=\"" + to + "\"");
			sb.append("  onblur=\"dateChange('" + name + "')\"/>");
		}
		return sb.toString();
	}

	/**
	 * Top puts label and control in two rows and left gives the label a 30% column. The horizontal
	 * legend puts the control inside one tr, matching radioHtml's td cells, and the vertical
	 * legend places it directly in the table, matching radioHtml's per-option rows. None returns
	 * the control alone.
	 */
	private static String layoutHtml(String inputHtml, int style, TField fd, boolean required) {
		StringBuffer sb = new StringBuffer();

		switch (style) {
		case STYLE_LABEL_ON_TOP:
			sb.append("<table border=\"0\" width=\"100%\">");
			sb.append("\n");
			sb.append("<tr align=\"left\">");
			sb.append("\n");
			sb.append("<td>");
			sb.append(labelHtml(fd, required));
			sb.append("</td>");
			sb.append("\n");
			sb.append("</tr>");
			sb.append("\n");
			sb.append("<tr align=\"left\">");
			sb.append("\n");
			sb.append("<td>");
			sb.append(inputHtml);
			sb.append("</td>");
			sb.append("\n");
			sb.append("</tr>");
			sb.append("\n");
			sb.append("</table>");
			sb.append("\n");
			break;
		case STYLE_LABEL_ON_LEFT:
			sb.append("<table border=\"0\" width=\"100%\">");
			sb.append("\n");
			sb.append("<tr>");
			sb.append("\n");
			sb.append("<td width=\"30%\">");
			sb.append(labelHtml(fd, required));
			sb.append("</td>");
			sb.append("\n");
			sb.append("<td>");
			sb.append(inputHtml);
			sb.append("</td>");
			sb.append("\n");
			sb.append("</tr>");
			sb.append("\n");
			sb.append("</table>");
			sb.append("\n");
			break;
		case STYLE_LABEL_ON_LEGEND_Hor:
			sb.append("<fieldset>");
			sb.append("<legend>");
			sb.append(labelHtml(fd, required));
			sb.append("</legend>\n");
			sb.append("<table border=\"0\">");
			sb.append("<tr>");
			sb.append(inputHtml);
			sb.append("</tr>");
			sb.append("</table>");
			sb.append("</fieldset>\n");
			break;
		case STYLE_LABEL_ON_LEGEND_Ver:
			sb.append("<fieldset>");
			sb.append("<legend>");
			sb.append(labelHtml(fd, required));
			sb.append("</legend>\n");
			sb.append("<table border=\"0\">");
			sb.append(inputHtml);
			sb.append("</table>");
			sb.append("</fieldset>\n");
			break;
		case STYLE_LABEL_NONE:
			sb.append(inputHtml);
			break;
		default:
			break;
		}

		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters and keeps null as null, e.g. a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The control is named "GRID" + table + "_" + column + "_" + row, so table "T1", column "amt"
	 * and row 3 give "GRIDT1_amt_3". It has no label, and "&nbsp;" is returned when the context or
	 * the table is not found.
	 */
	public static String getGridHtml(String dict, String tranCode, String field, String table,
			String column, int row, boolean required, boolean readOnly, String preName,
			String nextName) {
		com.norvono.dictinstance.TxContext dictInstance = getDictInstance(dict);
		DataTable dt = dictInstance == null ? null : dictInstance.getTable(table);
		TField fd = dictInstance == null ? null : dictInstance.getField(field);
		String value = null;
		if (dt != null) {
			// The cell value comes from the table by row and column, while fd, and so the control
			// type and sizes, comes from the field named separately.
			value = dt.getCellByColumn(row, column);
		}
		if (dt == null) {
			return "&nbsp;";
		} else {
			return buildField(fd, "GRID" + table + "_" + column + "_" + row, STYLE_LABEL_NONE,
					tranCode, readOnly, required, value, preName, nextName, null, null, null);
		}
	}

}
