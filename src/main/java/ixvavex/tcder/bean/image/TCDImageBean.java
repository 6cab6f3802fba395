/*
 * Holds one diagram's shapes keyed by timeId, the scripts bound to them, and the scenes (paths)
 * derived from them. findAllPath searches depth-first from every type 10 item. It follows line
 * shapes (types 4, 78, 79), linked through begTriggerTimeId and endTriggerTimeId, until a line
 * ends at a type 12 item. Each such route is registered as a TCDImagePath in allImagePathList for
 * order and allImagePathMap for lookup, and every repeated item in a looping path then gets its
 * own cloned item and id. The binding queries read bandRelationMap (item timeId to script id) and
 * resolve that id in allScriptInfoMap.
 */
package ixvavex.tcder.bean.image;

import com.ralrivo.tc.lang.LanguageBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.bean.TCDScriptInfo;

/**
 * 普通文件表
 * 
 */
public class TCDImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String timeId = "";
	private String imageName = "";
	private String imagePath = "";
	private String addTime;

	/**
	 * Every shape, both items and lines, keyed by timeId; findAllPath also adds the cloned loop
	 * items here, so the map grows after path discovery.
	 */
	private Map allImageItemMap;
	/**
	 * Created at declaration, while the other collections are created in the constructor; a setter
	 * can replace any of them.
	 */
	private Map allScriptInfoMap = new HashMap();
	/**
	 * Maps an item timeId to a script id; having a key here is exactly what the binding checks
	 * count as bound.
	 */
	private Map bandRelationMap;
	/**
	 * Path timeIds in discovery order; the path objects themselves live in allImagePathMap under
	 * the same ids.
	 */
	private List allImagePathList;
	private Map allImagePathMap;

	@Override
	public String toString() {
		return imageName;
	}

	public TCDImageBean() {
		allImageItemMap = new HashMap();
		allImagePathList = new ArrayList();
		bandRelationMap = new HashMap();
		allImagePathMap = new HashMap();
	}

	/**
	 * Returns null when the item has no binding, and also when the bound script id has no entry in
	 * allScriptInfoMap.
	 */
	public TCDScriptInfo getTCDScriptInfoByImageItem(TCDImageItem imageItem) {
		if (bandRelationMap.containsKey(imageItem.getTimeId())) {
			String scriptId = (String) bandRelationMap.get(imageItem.getTimeId());
			return (TCDScriptInfo) allScriptInfoMap.get(scriptId);
		}
		return null;
	}

	/**
	 * 该接口或状态是否绑定了脚本信息 return true-绑定 ，false-未绑定
	 */
	public boolean isImageItemBandedByImageItem(TCDImageItem imageItem) {
		if (bandRelationMap.containsKey(imageItem.getTimeId())) {
			return true;
		}
		return false;
	}

	/**
	 * 是否所有的接口、状态都绑定了脚本信息 return true-绑定 ，false-未绑定
	 */
	public boolean isAllTCDImageItemBandedByTCDImageBean() {
		// 76：接口，2：状态
		List interfaceList = getAllImageItemByType(new int[] { 76, 2 });
		// Returns true when the diagram has no type 76 or 2 item at all, and stops at the first
		// unbound one.
		for (Iterator it = interfaceList.iterator(); it.hasNext();) {
			TCDImageItem imageItem = (TCDImageItem) it.next();
			if (!isImageItemBandedByImageItem(imageItem)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 该场景是否所有普通接口、状态都绑定了脚本信息 return true-绑定 ，false-未绑定
	 */
	public boolean isTCDImagePathBanded(TCDImagePath imagePath) {
		// The scene's ids are resolved through allImageItemMap; every id must be a key there,
		// since a null entry makes the type filter throw NullPointerException.
		List sequenceImageItemList = getImageItemListByTimeIds(imagePath.getItemSequenceList());
		List interfaceList = getAllImageItemByType(sequenceImageItemList, new int[] { 76, 2 });
		for (Iterator it = interfaceList.iterator(); it.hasNext();) {
			TCDImageItem imageItem = (TCDImageItem) it.next();
			if (!isImageItemBandedByImageItem(imageItem)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取所有在该场景中未绑接口信息
	 * 
	 * @param imagePath
	 */
	public List getAllunBandedTCDImageItem(TCDImagePath imagePath) {
		// After findAllPath has renamed repeated items, their clones carry fresh timeIds and show
		// up here as unbound until they are bound themselves.
		List unBindedImageItemList = new ArrayList();
		List sequenceImageItemList = getImageItemListByTimeIds(imagePath.getItemSequenceList());
		List interfaceList = getAllImageItemByType(sequenceImageItemList, new int[] { 76, 2 });
		for (Iterator it = interfaceList.iterator(); it.hasNext();) {
			TCDImageItem imageItem = (TCDImageItem) it.next();
			if (!isImageItemBandedByImageItem(imageItem)) {
				unBindedImageItemList.add(imageItem);
			}
		}
		return unBindedImageItemList;
	}

	/**
	 * 获取该场景绑定的所有脚本信息
	 * 
	 * @param imagePath
	 */
	public List getallScriptInfoByTCDImagePath(TCDImagePath imagePath) {
		// One entry per bound item in sequence order, so a script bound to several items of the
		// scene appears several times.
		List scriptInfoList = new ArrayList();
		List itemSequenceList = imagePath.getItemSequenceList();
		for (Iterator it = itemSequenceList.iterator(); it.hasNext();) {
			String shapeId = (String) it.next();
			String scriptInfoId = (String) bandRelationMap.get(shapeId);
			if (allScriptInfoMap.containsKey(scriptInfoId)) {
				scriptInfoList.add((TCDScriptInfo) allScriptInfoMap.get(scriptInfoId));
			}
		}
		return scriptInfoList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String name) {
		this.imageName = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Returns the map itself, so changes made through it are seen by this bean.
	 */
	public Map<String, TCDImageItem> getAllImageItemMap() {
		return allImageItemMap;
	}

	public void setAllImageItemMap(Map allImageItemMap) {
		this.allImageItemMap = allImageItemMap;
	}

	public List getAllImagePathList() {
		return allImagePathList;
	}

	public void setAllImagePathList(List allImagePathList) {
		this.allImagePathList = allImagePathList;
	}

	public Map<String, TCDImagePath> getAllImagePathMap() {
		return allImagePathMap;
	}

	public void setAllImagePathMap(Map allImagePathMap) {
		this.allImagePathMap = allImagePathMap;
	}

	/**
	 * Builds a new list on each call; its order follows the map's iteration order, which also sets
	 * the order in which start items and lines are tried.
	 */
	public List getAllImageItem() {
		List allImageItem = new ArrayList();
		Iterator itemIte = allImageItemMap.entrySet().iterator();
		while (itemIte.hasNext()) {
			Map.Entry entry = (Map.Entry) itemIte.next();
			allImageItem.add((TCDImageItem) entry.getValue());
		}
		return allImageItem;
	}

	/**
	 * Each call appends new paths to those already registered, and the loop handling below then
	 * runs over all registered paths. imageName must contain a '.' (see collectPaths). Cloning a
	 * loop item may throw CloneNotSupportedException.
	 */
	public void findAllPath(String language) throws CloneNotSupportedException {
		int number = 1; // 已经统计的环封闭条件中的Interface的词条，相应分配和存储该词条的索引号
		// 10：开始词条
		List startItems = getAllImageItemByType(10);
		List imagePaths = new ArrayList();

		// (1)采用深度优先的遍历的算法
		for (Iterator isIte = startItems.iterator(); isIte.hasNext();) {
			TCDImageItem startItem = (TCDImageItem) isIte.next();
			// Each start item begins the search with an empty line list; the start itself is
			// recorded as beginItem, not in the list.
			collectPaths(getOutgoingLines(startItem), imagePaths, startItem.getTimeId());
		}

		// Iterates every registered path, not only the ones found just now.
		for (Iterator pathIte = getAllTCDImagePathList().iterator(); pathIte.hasNext();) {
			TCDImagePath imagePath = (TCDImagePath) pathIte.next();
			List itemSequence = imagePath.getItemSequenceList();

			/* (1)检测当前路径是否有环封闭的限制条件中有重复Interface词条 */
			imagePath.setCycle(hasLoop(itemSequence));
			if (!imagePath.isCycle()) {
				continue;
			}

			/* (2)对于带回环的路径中每个重复的Interface，设置其索引列表 */
			Map unique = new LinkedHashMap();
			for (int i = 0; i < itemSequence.size(); i++) {
				String item = (String) itemSequence.get(i);
				if (unique.containsKey(item)) {
					List timeIds = (List) unique.get(item);
					timeIds.add(i);
				} else {
					unique.put(item, new ArrayList());
				}
			}

			/* (3)对带有循环的路径中每个封闭了环的接口条件按照在各个路径中的顺序进行编号 */
			List newPathList = new ArrayList(itemSequence);
			for (Iterator rIte = unique.entrySet().iterator(); rIte.hasNext();) {
				Map.Entry refItemId = (Map.Entry) rIte.next();
				List timeIds = (List) refItemId.getValue();
				// Ids seen only once need no renaming.
				if (timeIds.size() < 1) {
					continue;
				}
				String timeId = (String) refItemId.getKey();
				TCDImageItem refItem = (TCDImageItem) allImageItemMap.get(timeId);
				for (Iterator tIte = timeIds.iterator(); tIte.hasNext();) {
					Integer keyIndex = (Integer) tIte.next();
					int index = keyIndex.intValue();
					String newTimeId = IdGenerator.nextId() + "";
					// Each repeat gets a fresh id; in the example above, indices 2 and 4 are
					// replaced and the path becomes [A, B, n1, C, n2].
					newPathList.set(index, newTimeId);
					// Shallow clone: the copy shares beIncludeBySwinlaneList with the original
					// item.
					TCDImageItem newRefItem = refItem.clone();
					newRefItem.setTimeId(newTimeId);
					// number is shared by all paths in this call, so the suffixes run 1, 2, 3
					// across the whole diagram rather than restarting for each path.
					newRefItem.setText(newRefItem.getText() + LanguageBundle.translate("tcdImageBean.loopState", language) + (number++));
					newRefItem.setCycleObject(true);
					// Links the copy back to the item it stands for, whose id stays in the map
					// unchanged.
					newRefItem.setSourceItemTimeId(timeId);
					allImageItemMap.put(newTimeId, newRefItem);
				}
			}
			imagePath.setItemSequenceList(newPathList);
		}

	}

	/**
	 * 获取舞道中类型为线的所有的出口线
	 * 
	 * @param item
	 */
	private List getOutgoingLines(TCDImageItem item) {
		// Rescans all line shapes on every call and keeps those whose begin trigger is this item.
		List outGoingLineBean = new ArrayList();
		List allLineShape = getAllLineImageByType();
		for (Iterator piIte = allLineShape.iterator(); piIte.hasNext();) {
			TCDImageItem lineItem = (TCDImageItem) piIte.next();
			if (item.getTimeId().equals(lineItem.getBegTriggerTimeId())) {
				outGoingLineBean.add(lineItem);
			}
		}
		return outGoingLineBean;
	}

	/**
	 * 获取图片中所有线类型的图形（类型 4、78、79）
	 */
	public List getAllLineImageByType() {
		List allLineShape = new ArrayList();
		List allImage = getAllImageItem();
		for (Iterator piIte = allImage.iterator(); piIte.hasNext();) {
			TCDImageItem image = (TCDImageItem) piIte.next();
			if (image.getType() == 4) {
				allLineShape.add(image);
			} else if (image.getType() == 78) {
				allLineShape.add(image);
			} else if (image.getType() == 79) {
				allLineShape.add(image);
			}
		}
		return allLineShape;
	}

	/**
	 * 用深度优先算法收集path的集合<br>
	 * 
	 * @param outGoingLines
	 *            当前词条的出线集合
	 * @param path
	 *            当前词条的以前词条集合（包括当前词条）
	 * @param beginItem
	 *            开始词条的timeId
	 */

	private void collectPaths(List outGoingLines, List path, String beginItem) {

		// path holds line shapes, not items. Each outgoing line works on its own copy, so sibling
		// branches never see each other's lines.
		for (Iterator pIte = outGoingLines.iterator(); pIte.hasNext();) {
			TCDImageItem pline = (TCDImageItem) pIte.next();
			List newStream = new ArrayList(path);

			// (1)如果在查询下一代存在着结束条件，则封闭结束条件并保存 < 词条,path string >
			if (hasEndAtType12Item(pline)) {
				List temp = new ArrayList(newStream);
				temp.add(pline);
				TCDImagePath imagePathBean = new TCDImagePath();
				imagePathBean.setBeginItem(beginItem);
				imagePathBean.setEndItem(pline.getEndTriggerTimeId());
				imagePathBean.setTimeId(IdGenerator.nextId().toString());
				imagePathBean.setSceneName(imagePathBean.getTimeId());
				imagePathBean.setImageBeanId(timeId);
				// Named "<pathId>_Sub_<imageName up to its last dot>.png", for example id 123 with
				// "flow.vsd" gives "123_Sub_flow.png". An imageName without a dot makes substring
				// throw StringIndexOutOfBoundsException.
				imagePathBean.setImagePath(imagePathBean.getTimeId() + "_Sub_" + imageName.substring(0, imageName.lastIndexOf(".")) + ".png");
				// The line list includes the closing line, while the item list omits that line's
				// end (the type 12 item kept as endItem), so it holds only the shapes strictly
				// between begin and end.
				imagePathBean.setLineSequenceList(getTimeIds(temp));
				imagePathBean.setItemSequenceList(getEndTriggerIds(temp));
				allImagePathList.add(imagePathBean.getTimeId());
				allImagePathMap.put(imagePathBean.getTimeId(), imagePathBean);
				continue;
			}

			// (2)如果在查询下一代出现了回环（有环存在），则终止该条路径，进行下一条路径的搜索
			if (isRepeatedIn(newStream, pline)) {
				continue;
			}

			// (3)进行下一代路径的进一步深度优先的搜索
			newStream.add(pline);
			// The shape at the line's end must be in allImageItemMap; a missing one reaches
			// getOutgoingLines as null and throws NullPointerException.
			List lines = getOutgoingLines((TCDImageItem) allImageItemMap.get(pline.getEndTriggerTimeId()));
			collectPaths(lines, newStream, beginItem);
		}
	}

	/**
	 * 检测环：检测路径中是否存在环封闭的限制条件中有重复Interface词条
	 */
	private boolean hasLoop(List itemSequence) {
		// Compares every pair and returns true at the first duplicate id; sequences with fewer
		// than two entries give false.
		boolean loop = false;
		for (int i = 0; i < itemSequence.size() - 1; i++) {
			for (int j = i + 1; j < itemSequence.size(); j++) {
				if (((String) itemSequence.get(i)).equals(itemSequence.get(j))) {
					loop = true;
					break;
				}
			}

			if (loop) {
				break;
			}
		}
		return loop;
	}

	/**
	 * 检测回环
	 */
	private boolean isRepeatedIn(List pathList, TCDImageItem nextItem) {
		// Counts matches by timeId and reports a repeat only on the second match, so one earlier
		// occurrence is allowed.
		boolean is_repeat = false;
		int iItem = 0;
		for (Iterator ipIte = pathList.iterator(); ipIte.hasNext();) {
			TCDImageItem item = (TCDImageItem) ipIte.next();
			String itemId = item.getTimeId();
			if (nextItem.getTimeId().equals(itemId)) {// 检测回环
				iItem++;
				if (iItem >= 2) {
					is_repeat = true;
					break;
				}
			}
		}
		return is_repeat;
	}

	/**
	 * Takes the end trigger of every line except the last one, so the result has one entry fewer
	 * than temp.
	 */
	private List getEndTriggerIds(List temp) {
		List endTriggerIds = new ArrayList();
		for (int i = 0; i < temp.size() - 1; i++) {
			endTriggerIds.add(((TCDImageItem) temp.get(i)).getEndTriggerTimeId());
		}
		return endTriggerIds;

	}

	private List getTimeIds(List temp) {
		List timeIds = new ArrayList();
		for (Iterator tIte = temp.iterator(); tIte.hasNext();) {
			TCDImageItem item = (TCDImageItem) tIte.next();
			timeIds.add(item.getTimeId());
		}
		return timeIds;
	}

	/**
	 * 如果在查询下一代存在着结束条件（类型 12）
	 * 
	 * @param item
	 *            当前条件
	 */
	private boolean hasEndAtType12Item(TCDImageItem item) {
		// Rebuilds the list of type 12 items on each call.
		boolean hasEnd = false;
		List endItemList = getAllImageItemByType(12);
		for (Iterator eIte = endItemList.iterator(); eIte.hasNext();) {
			TCDImageItem endItem = (TCDImageItem) eIte.next();
			if (item.getEndTriggerTimeId().equals(endItem.getTimeId())) {
				hasEnd = true;
				break;
			}
		}
		return hasEnd;
	}

	/**
	 * An item is added once per matching entry in types, so duplicate values in the array give
	 * duplicate ids.
	 */
	public List getAllImageItemTimeIdByType(int[] types) {
		List selectedAreaItems = new ArrayList();
		List allPis = getAllImageItem();
		for (Iterator piIte = allPis.iterator(); piIte.hasNext();) {
			TCDImageItem image = (TCDImageItem) piIte.next();
			for (int type : types) {
				if (image.getType() == type) {
					selectedAreaItems.add(image.getTimeId());
				}
			}
		}
		return selectedAreaItems;
	}

	/**
	 * 通过图形获取子系统名称
	 * 
	 * @param image
	 * @return
	 */
	public List getAllSubSwinlaneNameList(TCDImageItem image) {
		List swinlaneNameList = new ArrayList();
		List beIncludeList = getImageItemListByTimeIds(image.getBeIncludeBySwinlaneList());
		for (Iterator it = beIncludeList.iterator(); it.hasNext();) {
			TCDImageItem beIncludeImage = (TCDImageItem) it.next();
			swinlaneNameList.add(beIncludeImage.getText());
		}

		return swinlaneNameList;
	}

	/**
	 * Same filter as getAllImageItemTimeIdByType but returns the items; duplicate type values
	 * likewise give duplicate entries.
	 */
	public List getAllImageItemByType(int[] types) {
		List selectedAreaItems = new ArrayList();
		List allPis = getAllImageItem();
		for (Iterator piIte = allPis.iterator(); piIte.hasNext();) {
			TCDImageItem image = (TCDImageItem) piIte.next();
			for (int type : types) {
				if (image.getType() == type) {
					selectedAreaItems.add(image);
				}
			}
		}
		return selectedAreaItems;
	}

	/**
	 * Filters the given list instead of the whole map, keeping its order; a null element throws
	 * NullPointerException.
	 */
	public List getAllImageItemByType(List imageItemList, int[] types) {
		List selectedAreaItems = new ArrayList();
		for (Iterator piIte = imageItemList.iterator(); piIte.hasNext();) {
			TCDImageItem image = (TCDImageItem) piIte.next();
			for (int type : types) {
				if (image.getType() == type) {
					selectedAreaItems.add(image);
				}
			}
		}
		return selectedAreaItems;
	}

	public List getAllImageItemByType(int points) {
		List selectedAreaItemList = new ArrayList();
		List allItemList = getAllImageItem();
		TCDImageItem item;
		for (Iterator it = allItemList.iterator(); it.hasNext();) {
			item = (TCDImageItem) it.next();
			if (item.getType() == points) {
				selectedAreaItemList.add(item);
			}
		}
		return selectedAreaItemList;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Follows the order of allImagePathList; an id with no entry in allImagePathMap adds a null.
	 */
	public List getAllTCDImagePathList() {
		List allTCDImagePathList = new ArrayList();
		String imagePathId;
		for (Iterator it = allImagePathList.iterator(); it.hasNext();) {
			imagePathId = (String) it.next();
			allTCDImagePathList.add((TCDImagePath) allImagePathMap.get(imagePathId));
		}
		return allTCDImagePathList;
	}

	/**
	 * 获取某个场景中所包含词条信息（跳过类型 77）
	 * 
	 * @param imagePath
	 */
	public List getTCDItemSequenceByTCDImagePath(TCDImagePath imagePath) {
		List allItems = new ArrayList();
		List itemSequenceList = imagePath.getItemSequenceList();
		TCDImageItem item = null;
		for (Iterator it = itemSequenceList.iterator(); it.hasNext();) {
			String imageItemTimeId = (String) it.next();
			item = (TCDImageItem) allImageItemMap.get(imageItemTimeId);
			// Type 77 items are left out. Every id must be a key of allImageItemMap, or the type
			// check throws NullPointerException.
			if (item.getType() == 77) {
				continue;
			}
			allItems.add((TCDImageItem) allImageItemMap.get(imageItemTimeId));
		}
		return allItems;
	}

	/**
	 * Keeps positions one to one, so an unknown id yields a null entry and the result is the same
	 * size as the input.
	 */
	public List getImageItemListByTimeIds(List timeIdList) {
		List imageItemList = new ArrayList();
		String timeId;
		for (Iterator it = timeIdList.iterator(); it.hasNext();) {
			timeId = (String) it.next();
			imageItemList.add((TCDImageItem) allImageItemMap.get(timeId));
		}
		return imageItemList;
	}

	public Map getAllScriptInfoMap() {
		return allScriptInfoMap;
	}

	public void setAllScriptInfoMap(Map allScriptInfoMap) {
		this.allScriptInfoMap = allScriptInfoMap;
	}

	/**
	 * Returns the live map; binding or unbinding through it changes what the isImageItem... checks
	 * report.
	 */
	public Map getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}

}
