/*
 * Turns a test-result XML file into a TestReport: the root's tmZone, the Doc element's name,
 * result and Summary counts, and one IterationReport built from Doc's DIter element. Under DIter,
 * Action and Step elements are read twice. parseAction and parseStep recurse into a nested report
 * tree, while addActionRecord and addStepRecord append one flat StepRecord per top-level child to
 * the iteration's steps list, in document order. dom4j returns null for absent children, so a file
 * lacking Doc, Summary, NodeArgs or DIter throws NullPointerException. Only a missing file, a
 * DocumentException or a missing root yields null.
 */
package com.ixvavex.report.xml;

import com.ixvavex.report.model.ActionReport;
import com.ixvavex.report.model.IterationReport;
import com.ixvavex.report.model.StepReport;
import com.ixvavex.report.model.TestReport;
import com.ixvavex.report.detail.ResultCount;
import com.ixvavex.report.detail.StepRecord;
import com.ixvavex.report.reader.XmlReader;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class ReportParser {

	/**
	 * Apart from this shared reader the parser keeps no state, so each parseFile call builds a
	 * fresh report.
	 */
	private XmlReader reader = XmlReader.instance;
	
	public ReportParser () {
		
	}
	
	/**
	 * Returns null both when the path does not exist and when dom4j reading fails; the exception
	 * is printed and not rethrown.
	 */
	public TestReport parseFile (String xmlPath) {
		File file = new File(xmlPath);
		if (file.exists()) {
			try {
				return parseReport(file);
			} catch (DocumentException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	
	private TestReport parseReport (File file) throws DocumentException{
		Document doc = reader.read(file);
		Element element = doc.getRootElement();
		if (element == null) {
			return null ;
		}
		TestReport todReport = new TestReport ();
		TestReport testReport = todReport;
		// The time zone is null when the root has no tmZone attribute.
		todReport.setTimeZone(element.attributeValue("tmZone"));
		
		// From here on, element points at Doc, so the NodeArgs and DIter lookups below are
		// relative to Doc.
		element = element.element("Doc");
		testReport.setDocName(element.elementText("DName"));
		testReport.setResult(element.elementText("Res"));
		
		Element summary = element.element("Summary");
		testReport.setRunStarted(summary.attributeValue("sTime"));
		testReport.setRunEnded(summary.attributeValue("eTime"));
		
		// The three counts are added in the fixed order passed, failed, warnings; an absent
		// attribute gives a null value.
		ResultCount rc = new ResultCount ();
		rc.setName("passed");
		rc.setValue(summary.attributeValue("passed"));
		testReport.getStatusEntries().add(rc);
		
		rc = new ResultCount ();
		rc.setName("failed");
		rc.setValue(summary.attributeValue("failed"));
		testReport.getStatusEntries().add(rc);
		
		rc = new ResultCount ();
		rc.setName("warnings");
		rc.setValue(summary.attributeValue("warnings"));
		testReport.getStatusEntries().add(rc);
		
		// Doc's own NodeArgs supplies the iteration status and report title; DIter's NodeArgs,
		// captured here, later supplies the iteration result.
		Element tempnodeArgs = element.element("NodeArgs");		
		Element elemDIterNodeArgs = element.element("DIter").element("NodeArgs");
		
		IterationReport testIteration = new IterationReport();
		testIteration.setStatus(tempnodeArgs.attributeValue("status"));
		testReport.addIteration(testIteration);
		testReport.setTitle(tempnodeArgs.elementText("Disp"));
		element = element.element("DT");		
		
		skipDt(file,element);
		
		//开始解析迭代动作步骤
		element = doc.getRootElement().element("Doc").element("DIter");
		
		// Can replace the iteration title when DIter has a NodeArgs child.
		parseChildren (element,testIteration);
		
		// A Disp of "Run (Iteration 3)" gives "3"; a Disp without "(" gives "", which is stored as
		// "0".
		String iterResult =extractTrailingValue (elemDIterNodeArgs.elementText("Disp"));
		if("".equals(iterResult)) iterResult="0";
		else
			testIteration.setTitle(testIteration.getTitle());
		testIteration.setResult(iterResult);
		
		return todReport ;
	}
	
	/**
	 * Walks only the direct children of DIter: each Action or Step adds one node to the report
	 * tree and one flat record, Summary is ignored, NodeArgs sets the iteration title, and any
	 * other element is skipped.
	 */
	private void parseChildren(Element element,IterationReport report) {
		List list = element.elements();
		Element child = null;
		for (Object obj : list) {
			child = (Element)obj ;
			String nodeName = child.getName();
			
			if ("Action".equals(nodeName)) {				
				ActionReport childReport = parseAction (child);
				if (childReport != null) {					
					report.addAction(childReport);					
				}
				addActionRecord(child, report);
			} else if ("Step".equals(nodeName)) {
				StepReport childReport = parseStep (child);
				if (childReport != null) {
					report.addStep(childReport);
				}				
				addStepRecord(child, report);
			} else if ("Summary".equals(nodeName)) {
				//不解析
				continue;
			} else if ("NodeArgs".equals(nodeName)) {
				report.setTitle(child.elementText("Disp"));
				continue;
			}
		}
	}
	
	/**
	 * Flattens an action to one record: name and status from NodeArgs, start time from its
	 * Summary. Both child elements must exist, or the lookups throw NullPointerException.
	 */
	private void addActionRecord(Element element,IterationReport report) {
		StepRecord record = new StepRecord();
		
		Element elemNodeArgs = element.element("NodeArgs");
		record.setName(elemNodeArgs.elementText("Disp"));
		String status = elemNodeArgs.attributeValue("status");
		record.setStatus(status);		
		// An empty string is passed because StepRecord.setDetails calls replaceAll and would throw
		// on null.
		record.setDetails("");
		
		element = element.element("Summary");
		String startTime = element.attributeValue("sTime");
		record.setTime(startTime);
		
		report.getSteps().add(record);
	}
	
	/**
	 * Flattens a step to one record from its Obj, Details and Time texts plus the NodeArgs status.
	 * A step without Details throws in setDetails.
	 */
	private void addStepRecord (Element element,IterationReport report) {
		StepRecord record = new StepRecord();
	
		String name = element.elementText("Obj");
		record.setName(name);
		
		String detail = element.elementText("Details");
		record.setDetails(detail);
		
		String time = element.elementText("Time");
		record.setTime(time);

		Element elemNodeArgs = element.element("NodeArgs");
		String status = elemNodeArgs.attributeValue("status");
		record.setStatus(status);
		
		report.getSteps().add(record);
	}
	
	/**
	 * Builds an ActionReport with AName as its name, NodeArgs Disp as its title and the status as
	 * its result. It then walks the children in document order: Step and Action elements recurse
	 * into children, and a Summary sets the start and end times and the passed, failed and
	 * warnings counts. NodeArgs is required.
	 */
	@SuppressWarnings("unchecked")
	private ActionReport parseAction(Element actionElement) {
		
		if (actionElement == null) {
			return null ;
		}
		
		ActionReport actionReport = new ActionReport();
		StepReport stepReport = null;
		ActionReport childActionReport = null;
		
		List list = actionElement.elements();
		Element element = null;
		
		String name = actionElement.elementText("AName");
		actionReport.setName(name);
		String title = actionElement.element("NodeArgs").elementText("Disp");
		actionReport.setTitle(title);
		String status = actionElement.element("NodeArgs").attributeValue("status");
		actionReport.setResult(status);
		for (Object obj : list) {
			element = (Element)obj ;
			String nodeName = element.getName();
			if ("Step".equals(nodeName)) {
				stepReport = parseStep(element);
				if (stepReport != null) {
					actionReport.addChild(stepReport);
				}
			} else if ("Action".equals(nodeName)) {
				childActionReport = parseAction (element);
				if (childActionReport != null) {
					actionReport.addChild(childActionReport);
				}
			} else if ("Summary".equals(nodeName)) {
				String startTime = element.attributeValue("sTime");
				actionReport.setRunStarted(startTime);
				String endTime = element.attributeValue("eTime");
				actionReport.setRunEnded(endTime);
				ResultCount record = new ResultCount ();
				record.setName("passed");
				record.setValue(element.attributeValue("passed"));
				actionReport.getStatusEntries().add(record);
				
				record = new ResultCount ();
				record.setName("failed");
				record.setValue(element.attributeValue("failed"));
				actionReport.getStatusEntries().add(record);
				
				record = new ResultCount ();
				record.setName("warnings");
				record.setValue(element.attributeValue("warnings"));
				actionReport.getStatusEntries().add(record);
			}
		}
		return actionReport;
	}
	
	/**
	 * Fills the step's own record from Obj, Time, Details and the NodeArgs status, and uses Disp
	 * as its title. It then recurses into nested Action and Step children in document order, so
	 * arbitrarily deep action/step nesting becomes a matching tree.
	 */
	@SuppressWarnings("unchecked")
	private StepReport parseStep(Element stepElement) {		
		if (stepElement == null) {
			return null ;
		}
		
		StepReport stepReport = new StepReport();
		stepReport.getStep().setName(stepElement.elementText("Obj"));
		stepReport.getStep().setTime(stepElement.elementText("Time"));
		stepReport.getStep().setDetails(stepElement.elementText("Details"));
		
		Element elemNodeArgs = stepElement.element("NodeArgs");
		stepReport.getStep().setStatus(elemNodeArgs.attributeValue("status"));
		
		stepReport.setTitle(elemNodeArgs.elementText("Disp"));
		
		StepReport temp = null;
		ActionReport tempAct = null;
				
		List list = stepElement.elements();
		Element element = null;
		for (Object obj : list) {
			element = (Element)obj ;
			String nodeName = element.getName();
			if ("Action".equals(nodeName)) {
				tempAct = parseAction(element);
				if (tempAct != null) {
					stepReport.addChild(tempAct);	
				}
			} else if ("Step".equals(nodeName)) {
				temp = parseStep(element);
				if (temp != null) {
					stepReport.addChild(temp);	
				}
			}
		}		
		return stepReport;
	}

	private void skipDt(File file, Element child) {
	}
	/**
	 * Takes the text between the first "(" and the last character, then the last space-separated
	 * word. "Iter (x 12)" gives "12". A null value throws, and text with no space after "(" gives
	 * the whole text inside the parentheses.
	 */
	private static String extractTrailingValue(String value){
		int first= value.indexOf("(");
		// When there is no "(" or it is the final character, the result is "", which the caller
		// turns into "0".
		if(first==-1|| first==value.length()-1) return "";
		else{
			value=value.trim();
			int last=value.length()-1;
			// Drops the final character, expected to be ")", then keeps the text after the "(".
			String t=value.substring(0,last).substring(first+1);
			t=t.substring(t.lastIndexOf(" ")+1).trim();
			return t;
		}
	}
}
