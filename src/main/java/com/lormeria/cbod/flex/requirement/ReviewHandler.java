/*
 * Handles review records for an item identified by "fkid" within a project: picking reviewers,
 * saving reviews, listing them and deleting them. Review rows go through reviewDao, while
 * reviewItemDao updates the reviewed item's state after a save. Errors are logged, and the reply
 * falls back to an empty array or flag false; removeReview is the exception, because it lets
 * SQLException reach the caller.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.DataPortService;
import com.lormeria.cbod.flex.api.ReviewDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.norvono.dbi.PickListDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ReviewHandler extends BaseController {

	protected ReviewDao reviewDao = DataServices.getInstance().getOrderDao();
	
	protected DataPortService reviewItemDao = DataServices.getInstance().getLogDao();
	
	Logger logger = Logger.getLogger(ReviewHandler.class);
	/**
	 * query the unreview list
	 * @param param
	 * @return
	 */
	public JSONArray queryReviewer(JSONObject param){
		JSONArray result = new JSONArray();
		try {
			List<Map<String, Object>> userList = PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
			// Passing null as the user filter loads the item's review entries for every user.
			List<JSONObject> allReviewItems = reviewDao.findReviewItems(param.getInt("fkid"), param.getInt("projectId"), null, param.getInt("type"));
			
			Map<String, Object> temp = null;
			boolean flag = false;
			for(int i=0; i<userList.size(); i++ ){
				flag = false;
				temp = userList.get(i);
				for (int j = 0; j < allReviewItems.size(); j++) {
					JSONObject review = allReviewItems.get(j);
					// Users are matched on "userid" using equals, so both sides must hold the same
					// value type to match.
					if (temp.get("userid").equals(review.get("userid"))) {
						// The matched user and the matched review entry are both removed, so one
						// review entry accounts for only one user. The i-- makes the user that
						// moved into slot i the next one checked.
						userList.remove(i);
						allReviewItems.remove(j);
						i--;j--;
						flag = true;
						break;
					}
				}
				// Only users with no review entry are returned, each as {userid, username}.
				if(!flag){
					JSONObject user = new JSONObject();
					user.put("userid", temp.get("userid"));
					user.put("username", temp.get("username"));
					result.add(user);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(" queryReqReviewer " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * query review list by reqid
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	protected JSONArray listReviewItems(JSONObject param) throws SQLException{
		return reviewDao.listReviewItems(param);
	}
	
	/**
	 * review one or multi req
	 * @param param
	 * @return
	 */
	public JSONObject reviewItems(JSONObject param){
		JSONObject result = new JSONObject();
		try {
			Integer fkid = param.getInt("fkid");
			String reviewDate = CommonUtils.currentDateTimeString();
			// The timestamp is written into param before saving, so the DAO stores it. The same
			// value is returned, so the caller shows the stored time.
			param.put("reviewDate", reviewDate);
			reviewDao.saveReview(param);
			
			// The item's review state is refreshed only after the review row is saved. If the save
			// throws, this step is skipped.
			reviewItemDao.updateReviewState(fkid, param.getInt("projectId"));
			result.put("flag", true);
			result.put("reviewDate", reviewDate);
		} catch (Exception e) {
			result.put("flag", false);
			logger.info(" reviewReqItems " + e.getMessage());
		}

		return result;
	}
	
	/**
	 * query select and unselect reviewer list
	 * @param param
	 * @return
	 */
	public JSONArray queryRereviewItem(JSONObject param){
		JSONArray result = new JSONArray();
		try {
			List<JSONObject> allReviewItems = null;
			Integer userId = param.getInt("userId");
			// This time the review entries are filtered to the given userId.
			allReviewItems = reviewDao.findReviewItems(param.getInt("fkid"), param.getInt("projectId"), userId, param.getInt("type"));
			// The DAO's list is cast to JSONArray. If it is some other List type, the cast throws,
			// which is caught, and the empty array is returned.
			result = (JSONArray) allReviewItems;
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(" queryReqReviewItems " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * remove one reviewer or all reviewer
	 * @param param
	 * @return
	 */
	public JSONObject deleteReview(JSONObject param){
		JSONObject result = new JSONObject();
		try {
			
			reviewDao.deleteReview(param);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			logger.info(" deleteReview " + e.getMessage());
		}

		return result;
	}

	/**
	 * remove one reviewer or all reviewer by requirement id
	 * @param param
	 * @throws SQLException
	 */
	public void removeReview(JSONObject param) throws SQLException{
		// This runs the same DAO delete as deleteReview, but the SQLException reaches the caller
		// instead of becoming flag false.
		reviewDao.deleteReview(param);
	}

}
