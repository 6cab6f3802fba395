/*
 * Serves run-report queries. Each method reads parameters from a JSON request, calls a
 * RunQueryService obtained from the McBizServices singleton, and reshapes the returned rows into
 * JSON objects, arrays or raw bytes. The JSON-object methods start with flag true and switch it to
 * false when an exception occurs, logging only its message, and keys added before the failure stay
 * in the reply. dataList and dataBytes return null on failure instead, while dataBytesList lets
 * exceptions reach the caller. dataByName relies on countDemandStates to roll case-log states up
 * to requirement scenes, and dataFor relies on isInside to keep archive lookups under the project
 * folder.
 */
package com.lormeria.cbod.flex.mc.logquery;

import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.factory.McBizServices;
import com.lormeria.cbod.flex.mc.service.McDataService;
import com.lormeria.cbod.flex.mc.api.RunQueryService;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RunReportController implements McDataService {
	
	/**
	 * Resolved once per controller instance when it is built, and reused by every data method; the
	 * methods share no other state except the logger, so they can be called in any order.
	 */
	private RunQueryService runService = McBizServices.getInstance().getRequestAdapter() ;
	
	Logger log = Logger.getLogger( RunReportController.class );

	/**
	 * Returns one page of runs for a project plus the total number of matching runs, filtered by
	 * optional start time, end time and runner.
	 */
	@Override
	public JSONObject dataInt(JSONObject root) {
		JSONObject jo = new JSONObject();
		jo.element("flag",  true );
		try {
			// json-lib getInt and getString throw when a key is missing or cannot be converted,
			// and the catch turns that into flag false, so all six keys must be present even when
			// a filter is empty.
			Integer projectId = root.getInt( "projectId" );
			String runner = root.getString( "runner" );
			String startTime = root.getString( "startTime" );
			String endTime = root.getString( "endTime" );
			Integer pageIndex = root.getInt( "pageIndex" );
			Integer pageCount = root.getInt( "pageCount" );
			
			// Only non-empty filters are added, so an empty runner or time string places no
			// restriction on that field; listRuns and countRuns receive the same map, which keeps
			// total consistent with the page.
			Map condition=new HashMap(3);
			if (!CommonUtils.isEmpty(startTime)) {
				condition.put("startTime", startTime);
			}
			if (!CommonUtils.isEmpty(endTime)) {
				condition.put("endTime", endTime);
			}
			if (!CommonUtils.isEmpty(runner)) {
				condition.put("runner", runner);
			}
			List objs = runService.listRuns(pageIndex, pageCount, projectId,condition);
			// The page is added before the total is requested, so if countRuns throws, the reply
			// carries returnInfo with flag false and no total.
			jo.element( "returnInfo", toRunArray( objs ) );		
			jo.element( "total", runService.countRuns( projectId, condition ) );
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
			jo.element( "flag", false );
		}
		
		return jo;
	}
	
	/**
	 * Maps each Allrun to a JSON row with formatted start and finish times. A null list yields
	 * null rather than an empty array, so returnInfo is then null; an element of another type
	 * raises ClassCastException, which is caught in dataInt.
	 */
	private JSONArray toRunArray( List objs ){
		JSONArray jd = null;
		if( objs != null ) {
			jd = new JSONArray();
			for( Object o : objs ) {
				Allrun run = ( Allrun )o;
				JSONObject jo = new JSONObject();
				jo.element( "runtimetable", run.getRuntimetable() );
				jo.element( "runner", run.getRunner() );
				jo.element( "start", CommonUtils.formatDateTime( run.getStart() ) );
				jo.element( "finish", CommonUtils.formatDateTime( run.getFinish() ) );
				jo.element( "runName", run.getRunname() );
				
				jd.add( jo );
			}
		}
		
		return jd;
	}

	/**
	 * Summarizes one run's case logs. Type "2" logs feed the com* keys and type "0" logs feed the
	 * case* keys, each split into state "2" (success keys), "3" (fail), "4" (check fail) and any
	 * other state (read keys). It then adds requirement-scene counts from countDemandStates.
	 */
	@Override
	public JSONObject dataByName(JSONObject root, String language) {
		JSONObject jo = new JSONObject();
		jo.element( "flag", true );
		List caseList=null ;
		List returnInfoIo=null;
		
		try {
			int projectId = root.getInt("projectId");
			String runName = root.getString( "runName" );

			caseList = runService.listCaseLogs(projectId, runName);
			returnInfoIo = new ArrayList();
			int successcom = 0;
			int failcom = 0;
			int checkfailcom = 0;
			int nofincom = 0;
			int successall = 0;
			int failall = 0;
			int checkfailall = 0;
			int nofinall = 0;
			String[] caseInfos;
			Vector clazzVector = new Vector();
			// Each log is examined once, and a log whose type is neither "0" nor "2" changes no
			// counter; type and state are compared through toString, so a null in either ends in
			// the catch with flag false.
			for (Iterator it = caseList.iterator(); it.hasNext();) {
				AllrunCaselog allrunTest = (AllrunCaselog) it.next();
				if (allrunTest.getType().toString().equals("0")) {
					if (allrunTest.getState().toString().equals("2")) {
						successall = successall + 1;
					} else if (allrunTest.getState().toString().equals("3")) {
						failall = failall + 1;
						String info = LanguageBundle.translate("autoRunListServiceImpl.runFails", language);
						caseInfos = new String[] { allrunTest.getCaseClazz(), info };
						returnInfoIo.add(caseInfos);
					} else if (allrunTest.getState().toString().equals("4")) {
						String info = LanguageBundle.translate("autoRunListServiceImpl.invalidate", language);
						checkfailall = checkfailall + 1;
						caseInfos = new String[] { allrunTest.getCaseClazz() };
						returnInfoIo.add(caseInfos);
					} else {
						String info = LanguageBundle.translate("autoRunListServiceImpl.notRun", language);
						nofinall = nofinall + 1;
						caseInfos = new String[] { allrunTest.getCaseClazz(), info };
						returnInfoIo.add(caseInfos);
					}
					clazzVector.add(allrunTest.getTableName());
				}
				if (allrunTest.getType().toString().equals("2")) {
					if (allrunTest.getState().toString().equals("2")) {
						successcom = successcom + 1;
					} else if (allrunTest.getState().toString().equals("3")) {
						failcom = failcom + 1;
					} else if (allrunTest.getState().toString().equals("4")) {
						checkfailcom = checkfailcom + 1;
					} else {
						nofincom = nofincom + 1;
					}
				}
			}
			jo.element("comfail", failcom);
			jo.element("comcheckfail", checkfailcom);
			jo.element("comsuccess", successcom);
			jo.element("comread", nofincom);
			// Each total is the sum of its four buckets; for example, 3 success, 1 fail, 0 check
			// fail and 2 other give caseTotal 6.
			jo.element("comTotal", failcom + checkfailcom + successcom + nofincom);

			jo.element("casefail", failall);
			jo.element("casecheckfail", checkfailall);
			jo.element("casesuccess", successall);
			jo.element("caseread", nofinall);
			jo.element("caseTotal", failall + checkfailall + successall + nofinall);

			// reqCount is unboxed for the comparison. When it is 0 the scene lookup is skipped,
			// all four demand counts stay zero, and demRunTotal is reported as 0 because
			// runReqScenes remains null.
			Integer reqCount = runService.countRunCases(projectId);
			Map runReqScenes = null;
			int[] demandTip = null;
			if (reqCount == 0) {
				demandTip = new int[4];
				demandTip[0] = 0;
				demandTip[1] = 0;
				demandTip[2] = 0;
				demandTip[3] = 0;
			} else {
				runReqScenes = runService.mapReqScenes(runName, projectId);
				demandTip = countDemandStates(runReqScenes, caseList);
			}

			jo.element("demsuccess", demandTip[0]);
			jo.element("demfail", demandTip[1]);
			jo.element("demcheckfail", demandTip[2]);
			jo.element("demread", demandTip[3]);

			if (runReqScenes == null) {
				jo.element("demRunTotal", 0);
			} else {
				jo.element("demRunTotal", runReqScenes.size());
			}
			// demTotal reports reqCount as returned, whereas demRunTotal is the size of this run's
			// scene map, including entries that countDemandStates skips.
			jo.element("demTotal", reqCount);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			jo.element("flag", false);
		}
		return jo;
	}

	/**
	 * Groups the run's requirement-scene rows by runReqId and returns, for each requirement, the
	 * number of its rows in states 1, 2 and 3; any exception makes the method return null.
	 */
	@Override
	public JSONArray dataList(JSONObject root) {
		try {
			int projectId = root.getInt( "projectId" );
			String runName = root.getString( "runName" );
			
			List runReqScenes = runService.listRunReqScenes( projectId, runName );
			JSONArray jd = new JSONArray();
			
			// Keyed by runReqId parsed to Integer, so a missing or non-numeric id throws and the
			// whole call returns null.
			Map<Integer, Map> stringMap = new HashMap<Integer, Map>();
			Map tmp = null;
			int stateInt = 0;
			for( int i=0, cnt=runReqScenes.size(); i<cnt; i++ ) {
				tmp = ( Map )runReqScenes.get( i );
				Map map = null;
				if( !stringMap.containsKey( Integer.valueOf( 
						(String)tmp.get( "runReqId" ) ) ) ) {
					map = new HashMap();
					map.put( "runReqID", tmp.get( "runReqId" ) );
					map.put( "runReqName", tmp.get( "runReqName" ) );
					// Counters begin as the string "0" and become Integer after their first
					// increment. Parsing through toString handles both forms, but a counter never
					// touched is emitted as the string "0".
					map.put( "failedCaseNum", "0" );
					map.put( "successCaseNum", "0" );
					map.put( "noRunCaseNum", "0" );
					stringMap.put( Integer.valueOf( (String)tmp.get( "runReqId" ) ), map  );
				} else {
					map = stringMap.get( Integer.valueOf( 
							(String)tmp.get( "runReqId" ) ) );
				}
				
				stateInt = Integer.parseInt( ( String )tmp.get( "runCaseState" ) );
				// States other than 1, 2 and 3 match no case and change no counter; a row in state
				// 4 only ensures that its requirement appears in the output.
				switch( stateInt ){
				case 1:
					map.put( "noRunCaseNum", Integer.parseInt( map.get( "noRunCaseNum" ).toString() )+1 );
					break;
				case 2:
					map.put( "successCaseNum", Integer.parseInt( map.get( "successCaseNum" ).toString() )+1 );
					break;
				case 3:
					map.put( "failedCaseNum", Integer.parseInt( map.get( "failedCaseNum" ).toString() )+1 );
					break;
				}
			}
			
			Map.Entry entry = null;
			// Output order follows HashMap iteration, not the order of the service rows, and the
			// id is emitted under runReqID as stored when the entry was created.
			for( Iterator iter = stringMap.entrySet().iterator(); iter.hasNext(); ) {
				entry = ( Map.Entry )iter.next();
				tmp = ( Map )entry.getValue();
				JSONObject jo = new JSONObject();
				jo.element( "runReqID", tmp.get( "runReqID" ) );
				jo.element( "runReqName", tmp.get( "runReqName" ) );
				jo.element( "failedCaseNum", tmp.get( "failedCaseNum" ) );
				jo.element( "successCaseNum", tmp.get( "successCaseNum" ) );
				jo.element( "noRunCaseNum", tmp.get( "noRunCaseNum" ) );
				
				jd.add( jo );
			}
			
			return jd;
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
			return null;
		}
	}

	/**
	 * Lists the run's cases as id/name pairs. There is no catch here, so a missing key, a null
	 * list or a failing query reaches the caller as an exception.
	 */
	@Override
	public JSONArray dataBytesList(JSONObject root) {
		int projectId = root.getInt( "projectId" );
		String runName = root.getString( "runName" );

		JSONArray jd = new JSONArray();
		List runCases = runService.listRunCases( projectId, runName );
		Map tmp = null;
		for( int i=0, cnt=runCases.size(); i<cnt; i++ ) {
			tmp = ( Map )runCases.get( i );
			JSONObject jo = new JSONObject();
			jo.element( "runCaseId", tmp.get( "runCaseId" ) );
			jo.element( "runCaseName", tmp.get( "runCaseName" ) );
			
			jd.add( jo );
		}
		
		return jd;
	}
	
	// Returns { passed, failed, check failed, not run } counts of the scenes.
	public int[] countDemandStates( Map runReqScenes, List caseList ) {
		// Stays all zeros if anything throws, because the counts are copied in only after both
		// loops finish.
		int[] result = new int[4];
		try {
			int failCnt = 0;
			int cannotCnt = 0;
			int noCoverCnt = 0;
			int sceneCnt = 0;
			boolean notContinue = false;
			Object sceneId = null;
			// Each map entry is one scene: its key is the scene id and its value is a list of case
			// table names, which are matched against getTableName of type "0" logs in caseList.
			for( Iterator iter = runReqScenes.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry entry = ( Map.Entry )iter.next();
				sceneId = entry.getKey();
				// Entries with an empty-string key are skipped here but still included in
				// runReqScenes.size(), so they end up in the passed count.
				if( "".equals( sceneId ) )
					continue;
				List scene = ( List )entry.getValue();
				for( Iterator caseIter = scene.iterator(); caseIter.hasNext(); ) {
					String clazz = ( String )caseIter.next();
					for( Iterator sceneIter = caseList.iterator(); sceneIter.hasNext(); ) {
						AllrunCaselog caseLog = ( AllrunCaselog )sceneIter.next();
						// Only the first matching log that has not passed decides the scene; a
						// matching log in state "2" lets the scan go on through the remaining logs
						// and table names.
						if( caseLog.getType().toString().equals("0") && clazz.equals( caseLog.getTableName() ) ) {
							if( caseLog.getState().toString().equals("2") ) {
								// a passed case does not decide the scene state
							} else if( caseLog.getState().toString().equals("3") ) {
								failCnt++;
								notContinue = true;
							} else if ( caseLog.getState().toString().equals("4") ) {
								cannotCnt++;
								notContinue = true;
							} else {
								noCoverCnt++;
								notContinue = true;
							}
						}
						
						// Breaking out of both loops counts a scene at most once, so a scene with
						// two failing cases adds 1 to failCnt, not 2.
						if( notContinue ) break;
					}
					
					if( notContinue ) break;
				}
				// Reset for the next scene; without it, the next scene's scan would stop after its
				// first log.
				notContinue = false;
			}
			sceneCnt = runReqScenes.size();
			// Passed scenes are derived by subtraction. For example, 5 scenes, one with a failing
			// case and one with a case in another state, give {3, 1, 0, 1}.
			result[0] = sceneCnt-failCnt-cannotCnt-noCoverCnt;
			result[1] = failCnt;
			result[2] = cannotCnt;
			result[3] = noCoverCnt;
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
		}
		
		return result;
	}

	/**
	 * Returns one run's case logs filtered by the requested state, each with table name, case
	 * name, class, state and formatted end time; returnInfo is null when the service returns no
	 * list.
	 */
	@Override
	public JSONObject dataTry(JSONObject root) {
		JSONObject jo = new JSONObject();
		jo.element( "flag", true );
		
		try {
			int projectId = root.getInt( "projectId" );
			String runName = root.getString( "runName" );
			int state = root.getInt( "state" );
			
			List caseLogs = runService.listCaseLogsByRun( projectId, 0, runName, state );
			JSONArray caseAr = null;
			if( caseLogs != null ) {
				caseAr = new JSONArray();
				for( Object obj : caseLogs ) {
					AllrunCaselog caseLog = ( AllrunCaselog )obj;
					JSONObject aAr = new JSONObject();
					aAr.element( "tableName", caseLog.getTableName() );
					aAr.element( "caseName", caseLog.getCaseName() );
					aAr.element( "caseClazz", caseLog.getCaseClazz() );
					aAr.element( "runState", caseLog.getState() );
					aAr.element( "endTime", CommonUtils.formatDateTime( caseLog.getEndTime() ) );
					
					caseAr.add( aAr );
				}
			}
			jo.element( "returnInfo", caseAr );
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
			jo.element( "flag", false );
		}
		
		return jo;
	}

	/**
	 * Collects three lists for one component of a run: image entries and expression results from
	 * getRunLogInfo, and name/value parameters from listSetParams. Each list is null in the reply
	 * when its source is null.
	 */
	@Override
	public JSONObject dataDo(JSONObject root) throws SQLException {
		JSONObject jo = new JSONObject();
		jo.element( "flag", true );
		
		try {
			int projectId = root.getInt( "projectId" );
			String runName = root.getString( "runName" );
			String setName = root.getString( "setName" );
			String comName = root.getString( "comName" );
			JSONArray returnInfoImage = null;
			JSONArray returnInfoIo = null;
			JSONArray dataList = null;
			// logInfo is used without a null check, so a null result ends in the catch with flag
			// false.
			RunLogInfo logInfo = runService.getRunLogInfo(projectId, setName, runName, comName);			
			
			if( logInfo.getImageInfos() != null ) {
				returnInfoImage = new JSONArray();
				for( Object obj : logInfo.getImageInfos() ) {
					RunLogInfo imageInfo = ( RunLogInfo )obj;
					JSONObject aInfoAr = new JSONObject();
					aInfoAr.element( "name", imageInfo.getName() );
					aInfoAr.element( "comName", imageInfo.getComName() );
					aInfoAr.element( "caseClazz", imageInfo.getCase_clazz() );
					aInfoAr.element( "setName", imageInfo.getSetName() );
					
					returnInfoImage.add( aInfoAr );
				}
			}
			if( logInfo.getExpressInfos() != null ) {
				returnInfoIo = new JSONArray();
				for( Object obj : logInfo.getExpressInfos() ) {
					RunLogInfo expressInfo = ( RunLogInfo )obj;
					JSONObject aIoAr = new JSONObject();
					aIoAr.element( "name", expressInfo.getName() );
					aIoAr.element( "express", expressInfo.getExpress() );
					aIoAr.element( "result", expressInfo.getExpressResult() );
					
					returnInfoIo.add( aIoAr );
				}
			}
			List datas = runService.listSetParams(projectId, runName, comName);
			if( datas != null ) {
				dataList = new JSONArray();
				for( Object obj : datas ) {
					// Each parameter row is read as a String array holding the name at index 0 and
					// the value at index 1; a shorter array throws and sets flag false.
					String[] data = ( String[] )obj;
					JSONObject aData = new JSONObject();
					aData.element( "name", data[ 0 ] );
					aData.element( "value", data[ 1 ] );
					
					dataList.add( aData );
				}
			}
			jo.element( "returnInfoImage", returnInfoImage );
			jo.element( "returnInfoIo", returnInfoIo );
			jo.element( "dataList", dataList );
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
			jo.element( "flag", false );
		}
		
		return jo;
	}

	/**
	 * Lists the cases of a set within a run and marks each with exist, which is true only when an
	 * archive named after the case exists under the path/projectId folder.
	 */
	@Override
	public JSONObject dataFor(JSONObject root) {
		JSONObject jo = new JSONObject();
		jo.element( "flag", true );
		
		try {
			int projectId = root.getInt( "projectId" );
			String runName = root.getString( "runName" );
			String setName = root.getString( "setName" );
			String comName = root.getString( "comName" );
			String path = root.getString( "path" );
			
			boolean exist = false;
			// Base folder path/projectId, inside which every archive looked up must resolve.
			File imageBase = new File( new StringBuilder( String.valueOf( path ) ).append( File.separator ).append( projectId ).toString() );
			List rows = runService.listSetCases( comName, runName, setName, projectId );
			JSONArray dependCom = null;
			if( rows != null ) {
				dependCom = new JSONArray();
				for( Object row : rows ) {
					String[] data = ( String[] )row;
					// Reset for each row so that one archive found does not mark later rows.
					exist = false;
					JSONObject jlg = new JSONObject();
					jlg.element( "caseName", data[ 0 ] );
					jlg.element( "clazz", data[ 1 ] );
					jlg.element( "state", data[ 2 ] );
					jlg.element( "tableName", data[ 3 ] );
					
					// Built from path, project, run and case name; for example, path /data,
					// project 7, run R1 and case C give /data/7/R1/C.rar.
					String imagePath = new StringBuilder( String.valueOf( path ) ).append( File.separator ).append( projectId ).append( File.separator )
							.append( runName ).append( File.separator ).append( data[ 0 ] ).append( ".rar" ).toString();
					File imageFile = new File( imagePath );
					// isInside is checked first, so a name that resolves outside the base folder
					// gives exist false without the file being checked.
					if( isInside( imageBase, imageFile ) && imageFile.exists() ) {
						exist = true;
					}
					jlg.element( "exist", exist );
					
					dependCom.add( jlg );
				}
			}
			jo.element( "dependCom", dependCom );
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
			jo.element( "flag", false );
		}
		
		return jo;
	}

	/**
	 * Compares canonical paths, which resolves "." and ".." and symbolic links, and requires the
	 * file path to start with the base path plus a separator. So /data/7 does not contain
	 * /data/70/x, and the base itself is not counted as inside. getCanonicalPath may throw
	 * IOException, which dataFor's catch turns into flag false.
	 */
	private static boolean isInside( File base, File file ) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		return filePath.startsWith( prefix );
	}

	/**
	 * Looks up the primary key of the case with the given table name in a project and returns it
	 * as caseId.
	 */
	@Override
	public JSONObject dataNew(JSONObject root) {
		JSONObject jo = new JSONObject();
		jo.element( "flag", true );
		
		try {
			int projectId = root.getInt( "projectId" );
			String tableName = root.getString( "tableName" );
			
			int caseID = runService.getCasePk(projectId,  tableName);

			jo.element( "caseId", caseID );
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
			jo.element( "flag", false );
		}
		
		return jo;
	}

	/**
	 * Returns the image bytes named by the request for a run table, set and component. After
	 * logging the message, it returns null when a key is missing or the service throws.
	 */
	@Override
	public byte[] dataBytes(JSONObject root) throws SQLException {
		byte[] dataBytes = null;
		try {
			int projectId = root.getInt( "projectId" );
			String runTable = root.getString( "runTable" );
			String setName = root.getString( "setName" );
			String comName = root.getString( "comName" );
			String name = root.getString( "name" );
			
			dataBytes = runService.getImage(projectId, setName, runTable, name, comName);
		} catch( Exception ex ) {
			log.error( ex.getMessage() );
		}
		
		return dataBytes;
	}

}
