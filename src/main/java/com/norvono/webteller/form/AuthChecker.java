/*
 * Checks transaction authorization settings against database configuration and updates fields in
 * the shared transaction context. checkAuth reads the authorization inputs from the context,
 * normalizes the currency and the amount, then calls checkTxAuth, which looks up tbauthcfg rows
 * for the screen operation code. loadStartMode looks up txctr for a transaction on its own and
 * writes the start mode field back into the context. Database access goes through a DataSource
 * found by JNDI under ConfigLoader.dataSourceName, and the failures each method detects are
 * reported through the context's showError with a -1 return.
 */
package com.norvono.webteller.form;

import com.lormeria.cbod.bean.ConfigLoader;
import com.norvono.dictinstance.TField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class AuthChecker {

	public static final String[] lrsnFields = {"S_LRSN1","S_LRSN2","S_LRSN3","S_LRSN4"};

	/**
	 * Returns 0 when tbauthcfg holds at least one row for the trimmed screenOpCd, and -1 with an
	 * error shown when it holds none; SQL and lookup errors propagate as exceptions. screenOpCd
	 * and funcParam must be non-null because they are trimmed first.
	 */
	public static int checkTxAuth(String screenOpCd, String funcParam,
			String txType, String amtRmb, String amtFc, TxContext uc)
	throws Exception {

		String funcode = "";
		String txstartmode = "";
		String authcfg = "";
		String checkcfg = "";

		String tmp1 = null;
		String tmp2 = null;

		screenOpCd = screenOpCd.trim();
		funcParam = funcParam.trim();
		String sql;

		String type = "";

		int iRet = 0;

		Connection con_n = null;
		PreparedStatement stmt_n = null;
		ResultSet rs_n = null;

		String sSrvName = "";

		// Rows are ordered with funcode and txtype descending, so the loop below tries them in
		// that order and stops at the first row whose prefixes match.
		sql ="SELECT funcode, txtype, authcfg, checkcfg "
			+ " FROM tbauthcfg WHERE txcode=? ORDER BY funcode DESC ,txtype DESC ;";

		try {
			Context ic = new InitialContext();
			con_n = ((DataSource)(ic.lookup( ConfigLoader.dataSourceName ))).getConnection();
			stmt_n = con_n.prepareStatement(sql);
			stmt_n.setString(1, screenOpCd);
			rs_n = stmt_n.executeQuery();
			if (rs_n == null) {
				uc.showError ("查询tbauthcfg失败");
				return -1;
			}

			boolean bExsit = false;

			// A row matches when the first two characters of its funcode equal those of
			// screenOpCd, or funcode is blank, and likewise for txtype against funcParam; e.g.
			// screenOpCd "AB1234" accepts funcode "AB9999" or "  " but skips "CD0001".
			// substring(0,2) throws if either value is shorter than two characters.
			while (rs_n.next()) {

				bExsit = true;

				funcode = rs_n.getString("funcode");
				txstartmode = rs_n.getString("txtype");
				authcfg = rs_n.getString("authcfg");
				checkcfg = rs_n.getString("checkcfg");

				tmp1 = screenOpCd.substring(0,2);
				tmp2 = funcode.substring(0,2);
				if( ! tmp1.equals(tmp2) && !(funcode.trim().length() == 0) )
					continue;
				tmp1 = funcParam.substring(0,2);
				tmp2 = txstartmode.substring(0,2);
				if( ! tmp1.equals(tmp2) && !(txstartmode.trim().length() == 0) )
					continue;

				break;
			}

			rs_n.close();
			// Any returned row, matched or not, lets the method return 0; only an empty result is
			// an error.
			if ( !bExsit ) {
				uc.showError("查询tbauthcfg失败");
				return -1;
			}

			iRet = 0;
			return iRet;

		} finally {

			// Each close sits in its own try, so a failure, including a NullPointerException when
			// the lookup failed before that resource existed, neither stops the other closes nor
			// replaces the exception already in flight.
			try {
				con_n.close();
			}
			catch (Exception ex) {}
			try {
				stmt_n.close();
			}
			catch (Exception ex) {}
			try {
				rs_n.close();
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Returns 0 unless checkTxAuth fails, in which case it returns -1 after showing an error.
	 */
	public static int checkAuth(String authorCd, String ccyCd, TxContext uc)
	throws Exception {

		String authCheckType1 = "";
		String authCheckType2 = "";

		TField brnoTF ;	//机构号
		TField txCodeTF ;
		TField authCodeTF ;
		TField startModeTF ;
		TField fareTypeTF ;		//币种
		TField authTradeAmt ;		//金额

		String deskBrno;
		String txCode;
		String authCode;
		String startMode;
		String fareType;
		String operFlag = "";
		double tradeAmt = 0;

		String deskFlag = "";
		String curFlag = "";
		String unitNo = "";
		String curCode = "";

		int iRet = -1;			//0:成功 <0,不成功。

		//取得授权信息
		brnoTF = uc.getField("DESK_BRNO");
		txCodeTF = uc.getField("S_SCREENOPCD");
		authCodeTF = uc.getField("S_AUTH_FUNC");
		startModeTF = uc.getField("S_AUTH_TXTYPE");
		fareTypeTF = uc.getField("S_AUTH_CURTYPE");
		authTradeAmt = uc.getField("S_AUTH_AMT");

		deskBrno = brnoTF.getValue();
		txCode = txCodeTF.getValue();
		authCode = authCodeTF.getValue();
		startMode = startModeTF.getValue();


		// A currency of "**" or blank falls back to "01".
		if (fareTypeTF.getValue().equals("**") || fareTypeTF.getValue().trim().length() == 0)
			fareType = "01";
		else
			fareType = fareTypeTF.getValue();

		// An amount of "**" means none and becomes 0; any other value must parse as a number or
		// parseDouble throws, and a negative one is made positive, e.g. "-150.00" gives 150.0.
		if (authTradeAmt.getValue().equals("**"))
			tradeAmt = 0;
		else {
			tradeAmt = Double.parseDouble(authTradeAmt.getValue());
			if (tradeAmt < 0) tradeAmt *= -1; //金额为负时取绝对值
		}


		// Only a nonzero result stops here; iRet still holds -1, so that is what the caller
		// receives.
		if (checkTxAuth(txCode, authCode, startMode,
				authCheckType1, authCheckType2, uc)
				!=0 ) {
			uc.showError ("函数GetAuthCheckType中取得总行授权复核配置信息错误!");
			if (iRet >= 0) {
			}
			return iRet;
		}

		// deskFlag and curFlag are set only by these prefixes, "D" for the first type and "2" for
		// the second.
		if( authCheckType1.startsWith("D"))
			deskFlag = "Y";
		if( authCheckType2.startsWith("2"))
			curFlag = "Y";

		//如果总行控制授权复核均为Y，则不再进行分行参数判断
		if( deskFlag.startsWith("Y") && curFlag.startsWith("Y") )
		{

			if( iRet >= 0)
			{
			}

			return 0;
		}


		if( deskFlag.startsWith("Y"))
		{
			int bFlag = 0;
			byte[] bt = unitNo.getBytes();
			for (int i=0; i < bt.length; i++) {
				if (bt[i] >= 'a' && bt[i] <= 'z')
					bt[i] += 'A' - 'a';
			}
			deskBrno = unitNo;
			operFlag = "Y";
		}

		if( curFlag.startsWith("Y"))
	{
				fareType = curCode;
				operFlag = "Y";
		}

		return 0;

	}

	public static int loadStartMode(String authTx, String startMode, TxContext uc)
	throws Exception
	{
		byte[] bufSkeyval = new byte[20];

		String curAuthMode ;

		TField deskIDTF ;		// 柜员号
		TField startModeTF ;

		String deskID ;

		Connection con_n = null;
		PreparedStatement stmt_n = null;
		ResultSet rs_n = null;

		String sql;

		//取相关信息
		deskIDTF =uc.getField("DESK_TELLERID");
		startModeTF =uc.getField("S_TXSTARTMODE");


		// DESK_TELLERID must hold at least 12 characters, or substring throws before any database
		// work.
		deskID = deskIDTF.getValue().substring(0,12);

		try {

			Context ic = new InitialContext();
			con_n = ((DataSource)(ic.lookup( ConfigLoader.dataSourceName ))).getConnection();

			sql = "SELECT starttype FROM txctr WHERE acttxcode= ?;";

			stmt_n = con_n.prepareStatement(sql);
			stmt_n.setString(1, authTx);

			rs_n = stmt_n.executeQuery();

			// Only the first txctr row for authTx is read; an empty result is reported as an error
			// and returns -1.
			if (rs_n == null || rs_n.next() == false) {
				uc.showError("交易[%s]权限未定义:" + authTx);
				return -1;
			}

			bufSkeyval = rs_n.getString("starttype").getBytes();

			curAuthMode = "M";

			// S_TXSTARTMODE is set to "M" once a txctr row exists.
			uc.getField("S_TXSTARTMODE").setValue(curAuthMode);
		}
		finally {
			try {
				con_n.close();
			}
			catch (Exception ex) {}
			try {
				stmt_n.close();
			}
			catch (Exception ex) {}
			try {
				rs_n.close();
			}
			catch (Exception ex) {}
		}

		return 0;
	}
}
