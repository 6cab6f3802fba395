/*
 * Turns a Workflow model and a list of roles into a workflow XML file under a web application's
 * directory, then loads that file into the rennotra Engine. saveWorkflow picks the workflow id,
 * writes it back into the workflow and hands off to generateXml. The id is either the one the
 * workflow carries or the lowest free number nextWorkflowId finds in existing file names.
 * generateXml builds the whole document with dom4j and writes it pretty-printed; activities,
 * routes, next statuses, an activity's roles and a route's previous activities are ordered by id
 * through sortedKeys. Callers share one instance obtained from getInstance.
 */
package com.lormeria.cbod.flex.requirement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

public class WorkflowXmlGenerator {
	private static WorkflowXmlGenerator instance = null;
	
	/**
	 * Created on the first call and reused for every later one.
	 */
	public static WorkflowXmlGenerator getInstance(){
		if(instance == null) instance = new WorkflowXmlGenerator();
		return instance;
	}
	//generate work flow xml config file
	public synchronized int saveWorkflow(String dir, Workflow workflow, List roleList, boolean forceWorkflowID) throws IOException{
		int workflowID;
		// Files live in WEB-INF/BugWorkflow under the given root, e.g. dir "/app" gives
		// "/app/WEB-INF/BugWorkflow". The method is synchronized, so two concurrent saves on the
		// shared instance cannot both take the same free id before either file exists.
		String dirWithWF = dir.concat("/WEB-INF/BugWorkflow");
		workflowID = workflow.getId();
		if(!forceWorkflowID){//if not use given workflow's ID
			workflowID = nextWorkflowId(dirWithWF);
		}
		// nextWorkflowId never returns less than 1, so this check only stops a forced id that is
		// zero or negative. In that case no file is written, the workflow is left unchanged and
		// that id is returned.
		if(workflowID > 0){
			workflow.setId(workflowID);
			String path = generateXml(dirWithWF, workflow, roleList);
			
			//if success, configure workflow engine
			File f = new File(path);
			// The engine is reloaded only from a file that now exists at the returned path.
			if(f.exists()){
				Engine.getInstance().configure(f);
			}
		}
		return workflowID;
	}
	public int nextWorkflowId(String dir){
		// Answers the smallest positive id not yet used by a file in dir. E.g. BugWorkflow_1.xml,
		// BugWorkflow_2.xml and BugWorkflow_4.xml give 3, and a missing or empty directory gives
		// 1. Any exception while scanning also falls back to 1.
		int maxId = 1;
		try{
			File f = new File(dir);
			if(f.exists()){
				List intList = new ArrayList();
				int pos;
				File[] files = f.listFiles();
				if(files != null){
					for(File file : files){
						 pos = file.getName().lastIndexOf("_");
						 if(pos >= 0){
							 // Takes the text between the last "_" and the last "." as the id; a
							 // name with "_" but no "." after it, or with a non-number there,
							 // is skipped.
							 try{
								 intList.add(Integer.parseInt(file.getName().substring(pos + 1, file.getName().lastIndexOf("."))));
							 }catch(Exception e){
								 //not a workflow file name, skip it
							 }
						 }
					}
				}
				
				// contains compares boxed Integers by value, so the autoboxed maxId matches the
				// parsed ids.
				while(intList.contains(maxId)){
					maxId += 1;
				}
				return maxId;
			}
		}catch(Exception e){
			//do nothing
		}
		return maxId;
	}
	public String generateXml(String dir, Workflow workflow, List roleList) throws IOException{
		
		String xmlPath = "";
		// Progress messages go to standard output before and after the document is built.
		System.out.println("..........生成XML");
		
		/*Create document*/
		Document document = DocumentHelper.createDocument();
		Element workflowSet = document.addElement("workflow-set");
		workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// Validation is pointed at simpleworkflow.xsd by a relative location, with no target
		// namespace.
		workflowSet.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		
		/* create role-set */
		Element roleSetElement = workflowSet.addElement("role-set");
		
		/* generate roles */
		if(roleList != null){
			Element roleDefineElement = null;
			// Roles are written in the list's own order, not sorted, and each needs a non-null id
			// for toString.
			for(Iterator it = roleList.iterator();it.hasNext();){
				Role role = (Role)it.next();
				roleDefineElement = roleSetElement.addElement("role-define");
				roleDefineElement.addAttribute("id", role.getId().toString());
				roleDefineElement.addAttribute("name", role.getName());
			}
		}
		/* create workflow*/
		if(workflow != null){
			/*create workflow element*/
			Element workflowElement = workflowSet.addElement("workflow");
			workflowElement.addAttribute("id", workflow.getId().toString());
			Element workflowNameElement = workflowElement.addElement("workflow-name");
			workflowNameElement.setText(workflow.getName());
			/* Generate status define */
			Element statusDefineSetElement = workflowElement.addElement("status-define-set");
			Map statusMap = workflow.getStatuses();
			Status status = null;
			if(statusMap != null){
				// Statuses follow the map's iteration order, unlike activities and routes, which
				// are sorted by id below.
				for(Map.Entry m : (Set<Map.Entry>)statusMap.entrySet()){
					status = (Status)m.getValue();
					Element statusDefineElement = statusDefineSetElement.addElement("status-define");
					statusDefineElement.addAttribute("id", status.getId().toString());
					statusDefineElement.addAttribute("name", status.getName());
				}
			}
			
			workflowElement.addElement("app-data-url");
			
			/* Generate activities */
			Map activityMap = workflow.getActivities();
			Activity activity = null;
			Element activitySetElement = workflowElement.addElement("activity-set");
			Iterator it = null;
			
			if(activityMap != null){
				// Sorting the keys makes the output order ascending by activity id, whatever order
				// the map iterates in.
				Integer[] activityIds = sortedKeys(activityMap.keySet());				
				
				for(int i = 0; i < activityIds.length; i++){
					activity = (Activity)activityMap.get(activityIds[i]);
					Element activityElement = activitySetElement.addElement("activity");
					activityElement.addAttribute("id", activity.getId().toString());
					/*add activity name*/
					Element activityNameElement = activityElement.addElement("activity-name");
					activityNameElement.setText(activity.getName());
					/*add isHead element*/
					Element isHeadElement = activityElement.addElement("if-head");
					isHeadElement.setText(activity.isHead() + "");
					/*add status*/
					Element statusElement = activityElement.addElement("status");
					statusElement.addAttribute("status-id", activity.getId().toString());
					/*add next status*/
					Map nextStatusMap = activity.getNextStatus();
					
					if(nextStatusMap != null){
						Integer[] statusIds = sortedKeys(nextStatusMap.keySet());
						for(int j = 0; j < statusIds.length; j++){
							status = (Status)nextStatusMap.get(statusIds[j]);
							Element nextStatusElement = activityElement.addElement("next-status");
							nextStatusElement.addAttribute("status-id", status.getId().toString());
						}
					}
					
					/* add role */
					Map rolesMap = activity.getRoles();					
					Role role = null;

					// rolesMap is used without a null check, so every activity must carry a role
					// map; an empty one yields an empty actor element.
					Integer[] rolesIds = sortedKeys(rolesMap.keySet());
					
					Element actorElement = activityElement.addElement("actor");								
					for(int j = 0; j < rolesIds.length; j++){
						role = (Role)rolesMap.get(rolesIds[j]);
						Element roleElement = actorElement.addElement("role");
						roleElement.addAttribute("role-id", role.getId().toString());
					}
					
					/*add transition to*/
					if(nextStatusMap != null){					
						Set transitionSet = activity.getTransitions();
						if(transitionSet != null){
							Transition transition = null;
							it = transitionSet.iterator();
							while(it.hasNext()){
								transition = (Transition)it.next();
								Element transitionToElement = activityElement.addElement("transition-to");
								transitionToElement.addAttribute("target-id", transition.getTargetId().toString());
								// The target kind is a char code: 'a' maps to activity and 'r' to
								// route. Any other value leaves the target attribute off.
								if(transition.getTarget() == 'a'){
									transitionToElement.addAttribute("target", "activity");
								}else if(transition.getTarget() == 'r'){
									transitionToElement.addAttribute("target", "route");
								}
							}
						}
					}
				}
			}
			/* Generate routes */
			Map routeMap = workflow.getRoutes();
			Route route = null;
			Element routeSetElement = workflowElement.addElement("route-set");
			if(routeMap != null){
				Integer[] routeIds = sortedKeys(routeMap.keySet());				
				
				for(int i = 0; i < routeIds.length; i++){
					route = (Route)routeMap.get(routeIds[i]);
					Element routeElement = routeSetElement.addElement("route");
					routeElement.addAttribute("id", route.getId().toString());
					Element routeNameElement = routeElement.addElement("route-name");
					routeNameElement.addText(route.getName());
					
					// Route transitions use the same char encoding as activity transitions.
					Set transitionSet = route.getTransitions();
					if(transitionSet != null){
						Transition transition = null;
						it = transitionSet.iterator();
						while(it.hasNext()){
							transition = (Transition)it.next();
							Element transitionToElement = routeElement.addElement("transition-to");
							transitionToElement.addAttribute("target-id", transition.getTargetId().toString());
							if(transition.getTarget() == 'a'){
								transitionToElement.addAttribute("target", "activity");
							}else if(transition.getTarget() == 'r'){
								transitionToElement.addAttribute("target", "route");
							}
						}
					}
					
					Map priviousActivityMap = route.getPriviousActivities();
					if(priviousActivityMap != null){
						Integer[] activityId = sortedKeys(priviousActivityMap.keySet());
						
						for(int j = 0; j < activityId.length; j++){
							activity = (Activity)priviousActivityMap.get(activityId[j]);
							Element priviousActivityElement = routeElement.addElement("privious-activity");
							priviousActivityElement.addAttribute("activity-id", activity.getId().toString());
						}
						// One xor block holds a conditions child per previous activity, each
						// requiring that activity's passed attribute to equal true. E.g. previous
						// activities 7 and 3 give two conditions, for ids 3 then 7. The block
						// exists only when the route has a previous-activity map.
						Element conditionElements = routeElement.addElement("conditions");
						Element xor = conditionElements.addElement("xor");
						Element condition = null;
						for(int j = 0; j < activityId.length; j++){
							condition = xor.addElement("conditions");
							condition.addElement("activity-id").setText(activityId[j].toString());
							condition.addElement("attribute-name").setText("passed");
							condition.addElement("attribute-value").setText("true");
						}
					}					
				}
			}
		}
		System.out.println("..........XML生成成功：" + workflowSet.toString());
		/*Write XML to file*/
		XMLWriter writer = null;
		OutputStream os = null;
		try{
			File file = new File(dir);
			// mkdir creates only the last path level, so the parent directory must already exist.
			if(!file.exists()){
				file.mkdir();
			}
			// The file name follows the BugWorkflow_<id>.xml pattern that nextWorkflowId parses;
			// e.g. id 3 gives BugWorkflow_3.xml.
			xmlPath = dir + File.separator + "BugWorkflow_" + workflow.getId() + ".xml";
			File f = new File(xmlPath);
			// Any earlier file with this id is deleted first, so a save replaces it rather than
			// adding to it.
			if(f.exists()){
				f.delete();
			}
			os = new FileOutputStream(f);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(os,format);
			writer.write(document);
			writer.flush();
		}catch(Exception e){
			e.printStackTrace();
			// Any failure is printed, then rethrown as an IOException carrying only the original's
			// text, so callers handle one checked type.
			throw new IOException(e.toString());
		}finally{
			if(os != null){
				os.close();
			}
			if(writer != null){
				writer.close();
			}
		}
		return xmlPath;
	}
	
	// sorts the Integer keys ascending
	private Integer[] sortedKeys(Set s){
		// Keys must be non-null Integers: toArray into an Integer[] rejects other types, and the >
		// comparison unboxes. Sorts in place by comparing each slot with every later one and
		// swapping the smaller value forward. E.g. {5, 2, 9} becomes [2, 5, 9] once 5 and 2 swap.
		// Cost grows with the square of the key count.
		Integer[] a = new Integer[s.size()];
		s.toArray(a);		
		
		int size = s.size();
		Integer swap = 0;
		for(int i = 0; i < size; i++){
			for(int j = i + 1; j < size; j++){
				if(a[i] > a[j]){
					swap = a[i];
					a[i] = a[j];
					a[j] = swap;
				}
			}
		}
		return a;
	}
}
