/*
 * Builds bug statistics for one project, or for all projects when projectId is 0, over a date
 * range: counts per period, per reporter, per status and per severity, read by SQL from the schema
 * that describe returns. Calls must come in order: resetItem sets the number of periods, one of
 * the put*Entry methods builds the period labels and allocates the per-period arrays, and then
 * setOption runs the queries and fills the counters. All input and output is kept in mutable
 * public fields that the getters return directly, so one instance holds one report at a time.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.DictionaryService;
import com.norvono.dbi.JdbcConnectionDAO;
import com.norvono.webteller.appbean.ReportDateUtil;

@SuppressWarnings("unchecked")
public class BugStatisticsReport extends UserScopedDao implements
		DictionaryService {

	/**
	 * Per-reporter tallies kept in parallel arrays, valid from index 0 to userCount-1. Capacity is
	 * 100, so a 101st distinct reporter in one run throws ArrayIndexOutOfBoundsException.
	 */
	public String[] userRealNames = new String[100];
	public String[] userNames = new String[100];
	public int[] userBugCounts = new int[100];
	/**
	 * Indexed by status code minus 1, so codes must lie in 1..130. severityCounts is indexed the
	 * same way and takes severities 1..80.
	 */
	public int[] statusCounts = new int[130];
	public int[] severityCounts = new int[80];
	/**
	 * Hold the current row's dates cut to yy-MM-dd form, which is the same form as the period
	 * labels.
	 */
	public String submittedDate = new String();
	public String updatedDate = new String();
	/**
	 * Number of periods. resetItem sets it, and each put*Entry method reads it back as its base
	 * period count.
	 */
	public int dayCount;
	public long timestamp;
	/**
	 * Every period array has dayCount entries and is allocated by allocateArrays. Index i of each
	 * counter refers to dateRanges[i].
	 */
	public String[] dateRanges;
	public int[] totalCounts;
	public int[] periodCounts;
	public int[] pendingCounts;
	public int[] resolvedCounts;
	public int[] closedCounts;
	public String[] statusNames;
	public int[] statusNameCounts;
	public int[] cumulativeCounts;
	/**
	 * Keys are Integer tx_value-1 and values are {tx_desc, count}. The map is created lazily and
	 * is never cleared between runs, so keys from a rerun overwrite the old ones.
	 */
	public HashMap statusInfo;
	public HashMap severityInfo;

	/**
	 * True when dateRanges holds week ranges of the form "start~end 23:59:59" rather than single
	 * days. setOption chooses its date-matching rule from this flag.
	 */
	public boolean weekly = false;

	public int userCount;

	Logger logger = Logger.getLogger(BugStatisticsReport.class);

	/**
	 * A put*Entry method must run first, because the fills below need allocated period arrays.
	 * Only null dates fall back to last month here; empty strings are passed to the query as they
	 * are.
	 */
	public void setOption(int projectId, String startTime, String targetTime)
			throws SQLException {
		// userCount restarts at 0, so old userNames beyond it are simply ignored.
		Arrays.fill(userRealNames, "");
		Arrays.fill(userBugCounts, 0);
		Arrays.fill(statusCounts, 0);
		Arrays.fill(severityCounts, 0);

		Arrays.fill(totalCounts, 0);
		Arrays.fill(pendingCounts, 0);
		Arrays.fill(periodCounts, 0);
		Arrays.fill(resolvedCounts, 0);
		Arrays.fill(closedCounts, 0);
		Arrays.fill(cumulativeCounts, 0);

		Session session = null;
		Connection connection = null;
		Statement statement = null;
		PreparedStatement dateStatement = null;
		ResultSet resultSet = null;
		String currentRealName = "";
		String currentUserName = "";

		String startDate;
		String endDate;
		if (startTime != null && targetTime != null) {
			startDate = startTime;
			endDate = targetTime;
		} else {
			startDate = ReportDateUtil.getFirstDayOfLastMonth();
			endDate = ReportDateUtil.getLastDayOfLastMonth();
		}

		try {

			// describe gives the schema name that is put in front of every table below.
			String schemaName = describe(projectId);

			session = openSession();

			connection = session.connection();

			statement = connection.createStatement();

			String sqlStatement = "";
			// projectId 0 leaves the project filter out, so bugs from every project are counted.
			if (projectId == 0) {
				sqlStatement = "select * from "
						+ schemaName
						+ ".user_table a , "
						+ schemaName
						+ ".bug_table b where a.id=b.reporter_id and b.date_submitted>=?"
						+ " and b.date_submitted<=?";
			} else {
				sqlStatement = "select * from "
						+ schemaName
						+ ".user_table a , "
						+ schemaName
						+ ".bug_table b where a.id=b.reporter_id and b.project_id="
						+ projectId
						+ " and b.date_submitted>=?"
						+ " and b.date_submitted<=?";
			}

			logger.debug("..............sql:" + sqlStatement);

			// The query range comes only from startDate and endDate. A row that matches no period
			// label is still counted in the status, severity and reporter tallies.
			dateStatement = connection.prepareStatement(sqlStatement);
			dateStatement.setString(1, startDate);
			dateStatement.setString(2, endDate);
			resultSet = dateStatement.executeQuery();

			String rci = "";
			userCount = 0;
			// repeated is set to false on each name that does not match and to true on a match, so
			// after the loop it tells whether the reporter was already known.
			boolean repeated = true;
			String lastedUser = "";
			while (resultSet.next()) {
				int statusCode = resultSet.getInt("status");
				int severity = resultSet.getInt("severity");

				this.submittedDate = resultSet.getString("date_submitted");
				// substring(2,10) turns "2011-04-05 10:22:33" into "11-04-05" to match the
				// yy-MM-dd labels. A value shorter than 10 characters throws.
				this.submittedDate = this.submittedDate.substring(2, 10);
				this.updatedDate = resultSet.getString("last_updated");
				this.updatedDate = this.updatedDate.substring(2, 10);
				String realName;
				String userName;

				for (int i = 0; i <= dayCount - 1; i++) {
					if (this.weekly) {
						// weekly ranges look like "yy-MM-dd~yy-MM-dd 23:59:59"
						if ((this.dateRanges[i] == null)
								|| (this.dateRanges[i].length() == 0)) {
							// Labels left empty or null, because a loop stopped at the end date,
							// match nothing.
							continue;
						}

						// Characters 0-8 and 9-17 are the start and end dates in a range such as
						// "11-04-01~11-04-08 23:59:59". The test start < date <= end excludes the
						// start day, except in the first period, which takes its start day too.
						String startDay = this.dateRanges[i].substring(0, 8);
						String backCompare = startDay
								+ " 23:59:59";
						String customCompare = this.dateRanges[i].substring(9,
								17) + " 23:59:59";

						if (((this.submittedDate.compareTo(backCompare) > 0) || (i == 0 && this.submittedDate
								.equals(startDay)))
								&& (this.submittedDate.compareTo(customCompare) <= 0)) {
							// Both counters move together on submission, so resolvedCounts always
							// equals totalCounts after a run.
							totalCounts[i] += 1;
							resolvedCounts[i] += 1;
						}

						if (((this.updatedDate.compareTo(backCompare) > 0) || (i == 0 && this.updatedDate
								.equals(startDay)))
								&& (this.updatedDate.compareTo(customCompare) <= 0)) {
							// A bug counts as closed in the period of its last update, and only
							// when its status code is 8.
							if (statusCode == 8) {
								closedCounts[i] += 1;
							}
						}

					} else {

						// Daily mode uses an exact string match of the date against the label. A
						// null label never matches.
						if (this.submittedDate.equals(this.dateRanges[i])) {
							totalCounts[i] += 1;
							resolvedCounts[i] += 1;
						}

						if (this.updatedDate.equals(this.dateRanges[i])) {
							if (statusCode == 8) {
								closedCounts[i] += 1;
							}
						}

					}

				}

				// Counted for every returned row, whatever period it falls in.
				severityCounts[(severity - 1)] += 1;

				statusCounts[(statusCode - 1)] += 1;

				realName = resultSet.getString("realname");
				userName = resultSet.getString("username");
				// The first reporter is seeded with a count of 0; the loop below then finds it and
				// adds this row's 1.
				if (userCount == 0) {
					userRealNames[userCount] = realName;
					userNames[userCount] = userName;
					userCount++;
				}

				for (int i = 0; i < userCount; i++) {
					if (userNames[i].equals(userName)) {
						userBugCounts[i] += 1;
						repeated = true;
						break;
					} else {
						repeated = false;
					}

				}

				// The reporter was not found, so it is appended at index userCount with a count of
				// 1.
				if (!repeated) {
					userCount++;
					userRealNames[(userCount - 1)] = realName;
					userNames[(userCount - 1)] = userName;
					userBugCounts[(userCount - 1)] += 1;
				}
			}

			// running total over the periods
			for (int i = 0; i < this.dayCount; i++) {
				// Running total. For example, totals {2,0,3} give {2,2,5}.
				this.cumulativeCounts[i] = this.totalCounts[i] + (i > 0 ? this.cumulativeCounts[(i - 1)] : 0);
			}

			// Closed before the variable is reassigned, because the finally block closes only the
			// statement held last.
			dateStatement.close();
			// Counts bugs per status name over the same submit-date range. The left join keeps
			// bugs whose status has no row in the status table.
			dateStatement = connection
					.prepareStatement("select count(*) count,name from "
							+ schemaName
							+ ".bug_table a "
							+ "left join (select distinct id,name from "
							+ schemaName
							+ ".status ) b "
							+ "on a.status = b.id "
							+ (projectId == 0 ? "where 1=1" : "where a.project_Id='" + projectId + "'")
							+ " and a.date_submitted>=?"
							+ " and a.date_submitted<=?"
							+ " group by name");
			dateStatement.setString(1, startDate);
			dateStatement.setString(2, endDate);
			resultSet = dateStatement.executeQuery();

			HashMap map = new HashMap();
			while (resultSet.next()) {
				map.put(resultSet.getString("name"), Integer
						.valueOf(resultSet.getInt("count")));
			}

			// The arrays follow HashMap iteration order, which is not specified. If the query
			// returns no rows, the arrays from an earlier run are kept.
			int len = map.size();
			if (len > 0) {
				this.statusNames = new String[len];
				this.statusNameCounts = new int[len];
				int i = 0;
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					this.statusNames[i] = entry.getKey().toString();
					this.statusNameCounts[i] = Integer.parseInt(entry
							.getValue().toString());
					i++;
				}
			}

			// Status descriptions come from tx_pklistmemo. Each tx_value must lie in 1..130 to
			// index statusCounts.
			resultSet = statement.executeQuery("SELECT * FROM " + schemaName
					+ ".tx_pklistmemo t where plname = 'bug_table_status'"
					+ " order by tx_value");

			while (resultSet.next()) {
				if (this.statusInfo == null) {
					this.statusInfo = new HashMap();
				}

				// Pairs the description with the count tallied above, and stores it under the
				// zero-based code.
				Object[] rowData = {
						resultSet.getString("tx_desc"),
						Integer.valueOf(this.statusCounts[(resultSet.getInt("tx_value") - 1)]) };

				this.statusInfo.put(Integer.valueOf(resultSet.getInt("tx_value") - 1),
						rowData);
			}

			// Severity descriptions are read only for project_id -1. Each tx_value must lie in
			// 1..80.
			resultSet = statement
					.executeQuery("SELECT * FROM "
							+ schemaName
							+ ".tx_pklistmemo t where plname = 'bug_table_severity' and project_id="
							+ Integer.parseInt("-1")
							+ " order by tx_value");

			while (resultSet.next()) {
				if (this.severityInfo == null) {
					this.severityInfo = new HashMap();
				}

				Object[] rowData = {
						resultSet.getString("tx_desc"),
						Integer.valueOf(this.severityCounts[(resultSet.getInt("tx_value") - 1)]) };

				this.severityInfo.put(Integer.valueOf(resultSet.getInt("tx_value") - 1),
						rowData);
			}

		} finally {
			// The nested finally makes closeResources run even if closing dateStatement throws.
			try {
				if (dateStatement != null) {
					dateStatement.close();
				}
			} finally {
				closeResources(resultSet, statement, connection, session);
			}
		}
	}

	/**
	 * Chooses weekly ranges when the span exceeds 31 days, otherwise daily. A null or empty date
	 * falls back to last month's range.
	 */
	public void putConfigEntry(String startTime, String targetTime) {
		SimpleDateFormat startFormat = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat backFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = "";
		String endDate = "";

		int span = 0;
		if ((targetTime != null) && (!targetTime.equals(""))
				&& (startTime != null) && (!startTime.equals(""))) {
			startDate = startTime;
			endDate = targetTime;
		} else {
			startDate = ReportDateUtil.getFirstDayOfLastMonth();
			endDate = ReportDateUtil.getLastDayOfLastMonth();

			span = 31;
		}

		// Example: 2011-04-01 to 2011-05-15 is 44 days, so weekly; 2011-04-01 to 2011-04-30 is 29
		// days, so daily.
		this.weekly = (compareKeys(startDate, endDate) > 31);

		// The period count comes from the current dayCount set through resetItem, and replaces the
		// 31 assigned above.
		span = getDayCount();

		Date startDate2 = null;
		try {
			startDate2 = startFormat.parse(startDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// getCalendar returns the formatter's own calendar, which holds the date just parsed. Each
		// later startFormat.format call moves it to the date being formatted.
		Calendar objStartCalendar = startFormat.getCalendar();

		Date endDate2 = null;
		try {
			endDate2 = backFormat.parse(endDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Calendar objEndCalendar = backFormat.getCalendar();

		// Example: a dayCount of 29 with different start and end dates gives 30 daily labels.
		this.dayCount = span;
		if ((!this.weekly) && (!startDate.equals(endDate))) {
			this.dayCount += 1;
		}

		// A negative count falls back to 30 periods, so the allocation below cannot get a negative
		// size.
		if (this.dayCount < 0) {
			this.dayCount = 30;
		}

		allocateArrays(this.dayCount);

		for (int i = 0; i < this.dayCount; i++) {

			// Once the cursor is past the end date, the remaining labels stay null.
			if (objStartCalendar.compareTo(objEndCalendar) <= 0) {
				if (this.weekly) {
					Date beginTime = objStartCalendar.getTime();

					// Each week advances 7 days, and the last week is
					// clipped to the end date.
					objStartCalendar.add(Calendar.DATE, 7);

					Date finishTime = objStartCalendar.getTime();
					if (objEndCalendar.compareTo(objStartCalendar) <= 0) {
						finishTime = objEndCalendar.getTime();
					}
					// format(finishTime) leaves the cursor at finishTime. A week clipped to the
					// end date therefore holds the cursor at the end, and each later period
					// becomes an end~end label.
					this.dateRanges[i] = (startFormat.format(beginTime) + "~" + startFormat
							.format(finishTime));
					this.dateRanges[i] += " 23:59:59";
				} else {
					this.dateRanges[i] = startFormat.format(objStartCalendar
							.getTime());

					objStartCalendar.add(Calendar.DATE, 1);
				}
				objStartCalendar.set(Calendar.DATE, objStartCalendar.get(Calendar.DATE));
			}
		}
	}

	/**
	 * Works like putConfigEntry but is always daily and has no fallback for a negative count.
	 * Labels stop at the end date, and any entries after that stay null.
	 */
	public void putSettingEntry(String startTime, String targetTime) {
		SimpleDateFormat startFormat = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat backFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = "";
		String endDate = "";

		int span = 0;
		if ((targetTime != null) && (!targetTime.equals(""))
				&& (startTime != null) && (!startTime.equals(""))) {
			startDate = startTime;
			endDate = targetTime;
		} else {
			startDate = ReportDateUtil.getFirstDayOfLastMonth();
			endDate = ReportDateUtil.getLastDayOfLastMonth();

			span = 31;
		}

		span = getDayCount();

		this.weekly = false;

		Date startDate2 = null;
		try {
			startDate2 = startFormat.parse(startDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Calendar objStartCalendar = startFormat.getCalendar();

		Date endDate2 = null;
		try {
			endDate2 = backFormat.parse(endDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Calendar objEndCalendar = backFormat.getCalendar();

		this.dayCount = span;
		if ((!this.weekly) && (!startDate.equals(endDate))) {
			this.dayCount += 1;
		}

		allocateArrays(this.dayCount);

		for (int i = 0; i < this.dayCount; i++) {
			if (objStartCalendar.compareTo(objEndCalendar) <= 0) {
				this.dateRanges[i] = startFormat.format(objStartCalendar
						.getTime());

				objStartCalendar.add(Calendar.DATE, 1);
			}
			objStartCalendar.set(Calendar.DATE, objStartCalendar.get(Calendar.DATE));
		}
	}

	/**
	 * Always produces weekly labels, one per dayCount, and never stops at the end date. Weeks past
	 * the end collapse to "end~end", and setOption counts no bug in such a week.
	 */
	public void putDefaultEntry(String startTime, String targetTime) {
		SimpleDateFormat startFormat = new SimpleDateFormat("yy-MM-dd");
		SimpleDateFormat backFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = "";
		String endDate = "";

		int span = 0;
		if ((targetTime != null) && (!targetTime.equals(""))
				&& (startTime != null) && (!startTime.equals(""))) {
			startDate = startTime;
			endDate = targetTime;
		} else {
			startDate = ReportDateUtil.getFirstDayOfLastMonth();
			endDate = ReportDateUtil.getLastDayOfLastMonth();

			span = 31;
		}

		this.weekly = true;

		span = getDayCount();

		Date startDate2 = null;
		try {
			startDate2 = startFormat.parse(startDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Calendar objStartCalendar = startFormat.getCalendar();

		Date endDate2 = null;
		try {
			endDate2 = backFormat.parse(endDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Calendar objEndCalendar = backFormat.getCalendar();

		// Weekly is set, so no extra period is added: dayCount stays at the value from resetItem.
		this.dayCount = span;
		if (!this.weekly) {
			this.dayCount += 1;
		}

		allocateArrays(this.dayCount);

		// Unlike putConfigEntry, this loop fills every period without checking the end date.
		for (int i = 0; i < this.dayCount; i++) {
			Date beginTime = objStartCalendar.getTime();

			objStartCalendar.add(Calendar.DATE, 7);

			Date finishTime = objStartCalendar.getTime();
			if (objEndCalendar.compareTo(objStartCalendar) <= 0) {
				finishTime = objEndCalendar.getTime();
			}
			this.dateRanges[i] = (startFormat.format(beginTime) + "~" + startFormat
					.format(finishTime));
			this.dateRanges[i] += " 23:59:59";

			objStartCalendar.set(Calendar.DATE, objStartCalendar.get(Calendar.DATE));
		}
	}

	/**
	 * Replaces all seven period arrays with new zero-filled ones of the given size. Arrays that
	 * callers got earlier keep their old contents.
	 */
	private void allocateArrays(int entry) {
		this.dateRanges = new String[entry];
		this.totalCounts = new int[entry];
		this.pendingCounts = new int[entry];
		this.periodCounts = new int[entry];
		this.resolvedCounts = new int[entry];
		this.closedCounts = new int[entry];
		this.cumulativeCounts = new int[entry];
	}

	/**
	 * Returns whole days from start to target, truncated. The same day gives 1, and a date that
	 * cannot be parsed gives 0.
	 */
	public int compareKeys(String startTime, String targetTime) {
		int quantity = 0;

		SimpleDateFormat objSDFYearMonthDay = new SimpleDateFormat("yyyy-MM-dd");
		Date objStartDate = null;
		Date objTargetDate = null;

		try {
			objStartDate = objSDFYearMonthDay.parse(startTime);
			objTargetDate = objSDFYearMonthDay.parse(targetTime);

			if (objTargetDate.getTime() == objStartDate.getTime()) {
				quantity = 1;
			} else {
				// Example: 2011-04-01 to 2011-04-08 gives 604800000 ms / 86400000 = 7.
				quantity = (int) ((objTargetDate.getTime() - objStartDate
						.getTime()) / DateUtils.MILLIS_PER_DAY);
			}
		} catch (ParseException e) {
		}

		return quantity;
	}

	/**
	 * Returns the project's createDate as yyyy-MM-dd text. It returns null when no row matches or
	 * when a caught exception is printed.
	 */
	public String getLabel(int projectId) {
		String dateSubmitted = null;
		JdbcConnectionDAO dao = new JdbcConnectionDAO();

		String schemaName = describe(projectId);
		try {
			ResultSet resultSet = dao
					.executeQuery("select createDate from "
							+ schemaName
							+ ".project_table "
							+ "where id=" + projectId);

			if (resultSet.next()) {
				dateSubmitted = resultSet.getDate("createDate").toString();
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return dateSubmitted;
	}

	public int getDayCount() {
		return this.dayCount;
	}

	public void resetItem(int dayCount) {
		this.dayCount = dayCount;
	}

	public String[] getLabels() {
		return this.dateRanges;
	}

	public void setDateRanges(String[] dateRanges) {
		this.dateRanges = dateRanges;
	}

	/**
	 * Returns totalCounts, the number of bugs submitted in each period.
	 */
	public int[] getFlags() {
		return this.totalCounts;
	}

	public void setTotalCounts(int[] totalCounts) {
		this.totalCounts = totalCounts;
	}

	public int[] getPeriodCounts() {
		return this.periodCounts;
	}

	public void setPeriodCounts(int[] periodCounts) {
		this.periodCounts = periodCounts;
	}

	public int[] getPendingCounts() {
		return this.pendingCounts;
	}

	public void setPendingCounts(int[] pendingCounts) {
		this.pendingCounts = pendingCounts;
	}

	/**
	 * Returns closedCounts.
	 */
	public int[] getOrders() {
		return this.closedCounts;
	}

	/**
	 * Returns cumulativeCounts.
	 */
	public int[] getLevels() {
		return this.cumulativeCounts;
	}

	public void setCumulativeCounts(int[] cumulativeCounts) {
		this.cumulativeCounts = cumulativeCounts;
	}

	public void setClosedCounts(int[] closedCounts) {
		this.closedCounts = closedCounts;
	}

	/**
	 * Returns resolvedCounts.
	 */
	public int[] getWeights() {
		return this.resolvedCounts;
	}

	public void setResolvedCounts(int[] resolvedCounts) {
		this.resolvedCounts = resolvedCounts;
	}

	public String[] getStatusNames() {
		return this.statusNames;
	}

	public int[] getStatusNameCounts() {
		return this.statusNameCounts;
	}

	/**
	 * Returns a new empty map when no status descriptions have been read.
	 */
	public HashMap getNameMap() {
		return this.statusInfo == null ? new HashMap() : this.statusInfo;
	}

	/**
	 * Returns severityInfo, or a new empty map when none has been read.
	 */
	public HashMap getValueMap() {
		return this.severityInfo == null ? new HashMap() : this.severityInfo;
	}

	public int getCount() {
		return this.userCount;
	}

	/**
	 * Reporter real names, aligned with getCodes and getIndexes. Only the first getCount entries
	 * belong to the latest run.
	 */
	public String[] getNames() {
		return this.userRealNames;
	}

	public String[] getCodes() {
		return this.userNames;
	}

	/**
	 * Returns userBugCounts, the bug count per reporter.
	 */
	public int[] getIndexes() {
		return this.userBugCounts;
	}

	/**
	 * Returns weekly.
	 */
	public boolean isEnabled() {
		return this.weekly;
	}

	/**
	 * Prints sample parses and date comparisons to standard output. A parse failure is printed and
	 * ends the run.
	 */
	public static void printDateExamples(String[] args) {
		String dateStr = "2011-04-26";
		DateFormat format = DateFormat.getDateInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = format.parse(dateStr);
			System.out.println(date);

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			System.out.println(sdf.format(cal.getTime()));
			cal.add(Calendar.DATE, 7);
			System.out.println(sdf.format(cal.getTime()));

			Date dateStr1 = format.parse("2011-04-28 23:59:59");
			Date dateStr2 = format.parse("2011-04-29 23:59:59");
			Date dateStr3 = format.parse("2011-04-30");

			System.out.println(dateStr1.compareTo(dateStr2));
			System.out.println(dateStr3.compareTo(dateStr2));
			System.out.println(dateStr1.compareTo(dateStr2) <= dateStr3
					.compareTo(dateStr2));

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a session, passes it to closeResources, and returns a new JSONObject with no entries.
	 */
	public JSONObject buildJsonReport(int projectId) throws SQLException {
		
		JSONObject jo=new JSONObject();
		
		Session session = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		session = openSession();
		
		connection = session.connection();
		
		
		String sql="select * from bug_table";
		
		
		closeResources(resultSet, statement, connection, session);
		
		return jo;
	}
}
