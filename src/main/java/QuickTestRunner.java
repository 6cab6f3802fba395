import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自动化测试脚本运行工具
 */
public class QuickTestRunner {

	/**
	 * Run中嵌套的Options中的属性
	 */
	// 是否最后保存该文件
	private boolean keepOpen = true;

	// 测试结果监视工具catpureMode属性
	private String captureMode = "OnError";

	// 测试运行模式属性
	private String runMode = "Fast";

	// 是否显示测试结果
	private boolean viewResults = false;

	/**
	 * Application中嵌套的Test中的属性
	 */

	// 测试脚本路径
	private String testPath = "";

	// 测试脚本是否只读
	private boolean readOnly = true;

	/**
	 * Test的Settings中 run或global变量嵌套属性
	 */

	// 迭代模式
	private String iterationMode = "rngIterations";

	// 开始迭代次数
	private int startIteration = 0;

	// 结束迭代次数
	private int endIteration = 4;

	// 迭代中出错后动作
	private String onErrorAction = "NextStep";

	/**
	 * RunResultsOptions 属性
	 */

	// 结果存储路径
	private String resultsPath = "";

	/**
	 * 构造函数
	 * 
	 * @param testPath -
	 *            测试脚本路径
	 * @param keepOpen - 是否最后保存该文件
	 */
	public QuickTestRunner(String testPath, boolean keepOpen) {
		// The results path is set to the test path, so run results are written under the test
		// script's own folder.
		this(keepOpen,// 是否最后保存该文件
				"OnError",// 测试结果监视工具catpureMode属性
				"Fast",// 测试运行模式
				false, testPath,// 测试脚本路径
				true, testPath// 结果存储路径
		);
	}

	/**
	 * 构造函数
	 * 
	 * @param testPath -
	 *            测试脚本路径
	 * @param keepOpen - 是否最后保存该文件
	 */
	public QuickTestRunner(String testPath, String resultsPath,
			boolean keepOpen) {
		this(keepOpen,// 是否最后保存该文件
				"OnError",// 测试结果监视工具catpureMode属性
				"Fast",// 测试运行模式
				false, testPath,// 测试脚本路径
				true,// 测试脚本是否只读
				resultsPath);
	}

	/**
	 * 构造函数
	 * 
	 * @param testPath -
	 *            测试脚本路径
	 * @param keepOpen - 是否最后保存该文件
	 */
	public QuickTestRunner(boolean keepOpen, String captureMode,
			String runMode, boolean viewResults, String testPath,
			boolean readOnly, String resultsPath) {
		// The iteration settings default to rngIterations over 0..4 with NextStep on error, and
		// match the field initialisers.
		this(keepOpen, captureMode, runMode, viewResults, testPath, readOnly,
				"rngIterations",// 迭代模式
				0,// 开始迭代次数
				4,// 结束迭代次数
				"NextStep",// 迭代中出错后动作
				resultsPath);
	}

	/**
	 * 构造函数
	 * 
	 * @param keepOpen
	 *            boolean ( 测试结束后是否保存文件启动QTP )
	 * @param captureMode
	 *            String 测试结果监视工具 ( Off / OnError / Always )
	 * @param runMode
	 *            String Run模式( Fast / Normal / Complete )
	 * @param viewResults
	 *            boolean ( 是否显示测试结果 )
	 * @param testPath
	 *            String ( 自动化测试脚本的路径 )
	 * @param readOnly
	 *            boolean 是否以只读模式打开测试脚本
	 * @param iterationMode
	 *            String 迭代模式 ( x / rngIterations / rngAll )
	 * @param startIteration
	 *            int 开始迭代次数 ( numeric from 0 )
	 * @param endIteration
	 *            int 结束迭代次数 ( numeric )
	 * @param onErrorAction
	 *            String IF出错后的动作( NextStep / NextIteration / NextAction / Stop /
	 *            PopUpMessage )
	 * @param resultsPath
	 *            String 结果存储路径
	 */

	public QuickTestRunner(boolean keepOpen, String captureMode,
			String runMode, boolean viewResults, String testPath,
			boolean readOnly,

			String iterationMode, int startIteration, int endIteration,
			String onErrorAction, String resultsPath) {

		// Every field is assigned here, so the values a caller passes replace the field
		// initialisers completely.
		this.keepOpen = keepOpen;
		this.captureMode = captureMode;
		this.runMode = runMode;
		this.viewResults = viewResults;
		this.testPath = testPath;
		this.readOnly = readOnly;

		this.iterationMode = iterationMode;
		this.startIteration = startIteration;
		this.endIteration = endIteration;
		this.onErrorAction = onErrorAction;

		this.resultsPath = resultsPath;
	}

	public String getCaptureMode() {
		return captureMode;
	}

	public void setCaptureMode(String captureMode) {
		this.captureMode = captureMode;
	}

	public boolean isKeepOpen() {
		return keepOpen;
	}

	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	public String getRunMode() {
		return runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public boolean isViewResults() {
		return viewResults;
	}

	public void setViewResults(boolean viewResults) {
		this.viewResults = viewResults;
	}

	public String getTestPath() {
		return testPath;
	}

	public void setTestPath(String testPath) {
		this.testPath = testPath;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getIterationMode() {
		return iterationMode;
	}

	public void setIterationMode(String iterationMode) {
		this.iterationMode = iterationMode;
	}

	public int getStartIteration() {
		return startIteration;
	}

	public void setStartIteration(int startIteration) {
		this.startIteration = startIteration;
	}

	public int getEndIteration() {
		return endIteration;
	}

	public void setEndIteration(int endIteration) {
		this.endIteration = endIteration;
	}

	public String getOnErrorAction() {
		return onErrorAction;
	}

	public void setOnErrorAction(String onErrorAction) {
		this.onErrorAction = onErrorAction;
	}

	public String getResultsPath() {
		return resultsPath;
	}

	public void setResultsPath(String resultsPath) {
		this.resultsPath = resultsPath;
	}

	public String runTest() {
		ActiveXComponent qtp = new ActiveXComponent("QuickTest.Application");// 创建QuickTest应用程序
		qtp.invoke("Launch", new Variant[] {});
		Dispatch.put(qtp, "Visible", new Variant(true));

		// 运行选项使用配置值
		Dispatch run = Dispatch.get(qtp.getProperty("Options").toDispatch(), // 查找属性
				"Run").toDispatch(); // 查找方法
		// These run options are taken from the captureMode, runMode and viewResults fields.
		Dispatch.put(run, "CaptureForTestResults", new Variant(captureMode));
		Dispatch.put(run, "RunMode", new Variant(runMode));
		Dispatch.put(run, "ViewResults", new Variant(viewResults));

		// The test must be opened before the Test object is read, because Test refers to the test
		// currently loaded.
		qtp.invoke("Open", new Variant[] { new Variant(testPath),
				new Variant(readOnly) });// 加载测试脚本

		Dispatch qtpTest = Dispatch.get(qtp, "Test").toDispatch();

		// 迭代设置使用配置值
		Dispatch run_settings = Dispatch.get(
				Dispatch.get(qtpTest, "Settings").toDispatch(), "Run")
				.toDispatch();
		// These iteration values are also taken from the iteration fields.
		Dispatch.put(run_settings, "IterationMode", new Variant(iterationMode));
		Dispatch.put(run_settings, "StartIteration", new Variant(startIteration));
		Dispatch.put(run_settings, "EndIteration", new Variant(endIteration));
		Dispatch.put(run_settings, "OnError", new Variant(onErrorAction));

		// 设置结果文件路径
		Dispatch res = new ActiveXComponent("QuickTest.RunResultsOptions")
				.getObject();
		// resultsPath goes to QuickTest as given; an empty string is passed through unchanged.
		Dispatch.put(res, "ResultsLocation", new Variant(resultsPath));

		// Run is called with the results options object, and Status is read only after this call
		// returns.
		Dispatch.call(qtpTest, "Run", res);
		// 记录测试结果
		Dispatch lastResults = Dispatch.get(qtpTest, "LastRunResults")
				.toDispatch(); // 获取测试结果信息
		Variant status = Dispatch.get(lastResults, "Status");
		String str = status.getString(); // 获得测试结果

		// The test is closed and QuickTest quit only on this normal path; an exception thrown
		// earlier leaves QuickTest running.
		Dispatch.call(qtpTest, "Close"); // 关闭当前测试
		qtp.invoke("Quit", new Variant[] {}); // 关闭QTP

		return str;
	}

	/**
	 * 读取文件并传成Byte流
	 * 
	 * @param fileName
	 * @return 文件字节流
	 */
	public byte[] readFileBytes(String fileName) {
		byte[] data = null;
		InputStream in = null;
		try {
			System.out.println("fileName:" + fileName);
			// The name is resolved relative to testPath, so "a.txt" with testPath "F:\QTP\Test4"
			// becomes "F:\QTP\Test4\a.txt".
			fileName = testPath + File.separator + fileName;
			System.out.println("fileName:" + fileName);
			File file = new File(fileName);
			if (file.exists()) {
				System.out.println("file exist!");
				in = new FileInputStream(file);
				// The buffer is sized from available(), and the count returned by a single read is
				// ignored.
				data = new byte[in.available()];
				in.read(data);
				in.close();
			} else {
				// A missing file, or a failed read, makes this method return null rather than
				// throw.
				System.out.println("file not exist!");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}

	public static void main(String[] args) {
		QuickTestRunner autoStartQTP = new QuickTestRunner(
				args.length > 0 ? args[0] : "QTP/Test4", args.length > 1 ? args[1] : "QTP/Result", true);
		autoStartQTP.runTest();
	}
}
