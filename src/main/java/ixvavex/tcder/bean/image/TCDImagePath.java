/*
 * Holds one scene: a route through a diagram from a begin shape to an end shape, stored as ordered
 * timeId lists of the shapes passed (itemSequenceList) and the lines followed (lineSequenceList).
 * TCDImageBean creates and fills it while collecting paths, may later replace itemSequenceList
 * with renamed ids for loops, and keys it by timeId in its allImagePathMap. getStepInfomation
 * turns the item sequence into numbered steps, resolving ids through the owning TCDImageBean and
 * attaching per-item text from descriptionMap.
 */
package ixvavex.tcder.bean.image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * tcd场景
 * 
 */
public class TCDImagePath implements Serializable {

	private static final long serialVersionUID = 1L;
	private String timeId = ""; // 保存 allImagePathMap 的key值
	private String imagePath = ""; // 保存生成图片名字
	/**
	 * 场景类型
	 */
	private String sceneType;
	/**
	 * 场景名
	 */
	private String sceneName;
	/**
	 * 场景中词条的 timeId 序列
	 */
	private List itemSequenceList;

	/**
	 * Line shape ids in travel order, including the last line that reaches the end item.
	 */
	private List lineSequenceList;

	private float sceneRBTValue = 100.0f;

	private String beginItem;
	private String endItem;

	/**
	 * 所属图片的 ID
	 */
	private String imageBeanId;

	/**
	 * 场景值对象的辅助变量
	 * 
	 * exist 标识该场景是否存在
	 * cycle 标识该场景中是否包含环
	 */
	private boolean exist;
	private boolean cycle;

	/**
	 * Per-step text keyed by item timeId; getStepInfomation reads it, and a missing key gives a
	 * null description.
	 */
	private Map descriptionMap;

	@Override
	public String toString() {
		return sceneName;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String pathName) {
		this.sceneName = pathName;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String pathType) {
		this.sceneType = pathType;
	}

	/**
	 * 默认构造函数
	 */
	public TCDImagePath() {
		super();
		this.itemSequenceList = new ArrayList();
		this.lineSequenceList = new ArrayList();
		descriptionMap = new HashMap();
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List getItemSequenceList() {
		return itemSequenceList;
	}

	public void setItemSequenceList(List itemSequenceList) {
		this.itemSequenceList = itemSequenceList;
	}

	public List getLineSequenceList() {
		return lineSequenceList;
	}

	public void setLineSequenceList(List lineSequenceList) {
		this.lineSequenceList = lineSequenceList;
	}

	public float getSceneRBTValue() {
		return sceneRBTValue;
	}

	public void setSceneRBTValue(float RBTValue) {
		this.sceneRBTValue = RBTValue;
	}

	public String getBeginItem() {
		return beginItem;
	}

	public void setBeginItem(String beginItem) {
		this.beginItem = beginItem;
	}

	public String getEndItem() {
		return endItem;
	}

	public void setEndItem(String endItem) {
		this.endItem = endItem;
	}

	public String getImageBeanId() {
		return imageBeanId;
	}

	public void setImageBeanId(String uclModelId) {
		this.imageBeanId = uclModelId;
	}

	/**
	 * Order is begin, end, items, then lines; duplicates are kept, and begin or end may be null if
	 * never set.
	 */
	public List getAllSelectShapeIds() {
		List selectedPIds = new ArrayList();
		selectedPIds.add(beginItem);
		selectedPIds.add(endItem);
		selectedPIds.addAll(itemSequenceList);
		selectedPIds.addAll(lineSequenceList);
		return selectedPIds;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public Map<String, String> getDescriptionMap() {
		return descriptionMap;
	}

	public void setDescriptionMap(Map descriptionMap) {
		this.descriptionMap = descriptionMap;
	}

	public List getStepInfomation(TCDImageBean imageBean) {
		List allStepInfoList = new ArrayList();

		// Unknown ids come back as null entries and are skipped below, but the step number is
		// still position plus one, so numbers can have gaps: [A, X, B] with X unknown gives steps
		// 1 and 3.
		List sceneStepList = imageBean.getImageItemListByTimeIds(itemSequenceList);
		int index;
		for (int i = 0; i < sceneStepList.size(); i++) {
			index = i;
			TCDImageItem imageItem = (TCDImageItem) sceneStepList.get(index);
			if (imageItem == null) {
				continue;
			}
			List subSwinlaneNameList = new ArrayList();
			List beIncludeList = imageItem.getBeIncludeBySwinlaneList();
			for (Iterator sit = beIncludeList.iterator(); sit.hasNext();) {
				String swinlaneId = (String) sit.next();
				// Every containing id must be a key of the bean's item map, or getText throws
				// NullPointerException.
				TCDImageItem beIncludeImage = imageBean.getAllImageItemMap().get(swinlaneId);
				subSwinlaneNameList.add(beIncludeImage.getText());
			}
			PathStepInfomation psInfo = new PathStepInfomation(index + 1, imageItem.getText(), subSwinlaneNameList, (String) descriptionMap.get(imageItem.getTimeId()));
			allStepInfoList.add(psInfo);
		}
		return allStepInfoList;
	}

	/**
	 * One row of a scene's step listing; step is kept as text, converted from the int position in
	 * the constructor.
	 */
	public static class PathStepInfomation {
		protected String step;
		protected String stepName;
		protected List subSystemName;
		protected String description;

		public PathStepInfomation() {
		}

		public PathStepInfomation(int step, String stepName, List subSystemName, String description) {
			super();
			this.step = step + "";
			this.stepName = stepName;
			this.subSystemName = subSystemName;
			this.description = description;
		}

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public String getStepName() {
			return stepName;
		}

		public void setStepName(String stepName) {
			this.stepName = stepName;
		}

		public List getSubSystemName() {
			return subSystemName;
		}

		public void setSubSystemName(List subSystemName) {
			this.subSystemName = subSystemName;
		}

		public String getSubSystemNames() {
			// Returns an empty string for a null or empty list.
			if (subSystemName == null || subSystemName.size() < 1) {
				return "";
			}
			// Arrays.toString gives "[a, b]", and the substring strips the brackets, leaving "a,
			// b".
			String names = Arrays.toString(subSystemName.toArray());
			return names.substring(1, names.length() - 1);
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

}
