/*
 * Serves document-management requests that arrive as JSONObjects, splitting work between a
 * database reached through the two DAOs and a Subversion repository reached through
 * SVNClientUtils. Each database method opens its own Hibernate session, works on its JDBC
 * connection and closes the session at the end. The write methods turn auto-commit off and commit
 * only after every step has succeeded, including any SVN call made inside the transaction.
 * Document rows are converted to and from JSON with one fixed key-to-field pairing, shared by the
 * read and write methods. SVN paths are built from request fields under a DM prefix.
 */
package com.lormeria.cbod.flex.dm.category.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.dm.category.service.CategoryManager;
import com.lormeria.cbod.flex.dm.dao.DocumentDao;
import com.lormeria.cbod.flex.dm.dao.ReportDao;
import com.lormeria.cbod.flex.dm.model.DirectoryDetail;
import com.lormeria.cbod.flex.dm.model.DirectoryNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

public class DocServiceImpl implements CategoryManager
{
	/**
	 * Both DAOs are fetched once per instance from the ModuleLocator singleton; dirDao supplies
	 * the directory nodes and docDao the document rows.
	 */
	private ReportDao dirDao = ModuleLocator.getInstance().getReportDao();

	private DocumentDao docDao = ModuleLocator.getInstance().getDocumentDao();

	@Override
	public JSONObject getCategory(JSONObject jsonObj)
	{
		Session session = openSession();
		Connection connection = session.connection();
		// queryType picks the lookup: 1 by id, 2 by category, 3 by the document fields copied
		// below.
		int queryType = jsonObj.getInt("queryType");
		JSONObject resObj = new JSONObject();
		Map result = null;
		try
		{
			switch (queryType)
			{
				case 1:
					result = this.docDao.findMapById(connection, Integer.valueOf(30));
				break;
				case 2:
					result = this.docDao.findMapByCategory(connection, Integer.valueOf(30));

				break;
				case 3:
					// The JSON keys land in DirectoryDetail fields with other names (cateName goes
					// into created, dateType into service). listAllCategories reads them back with
					// the same pairing, so both sides must change together.
					DirectoryDetail dd = new DirectoryDetail();
					dd.setCreateDate(jsonObj.getString("docCreated"));
					dd.setDescription(jsonObj.getString("docCreateDate"));
					dd.setParentName(jsonObj.getString("docUpLoad"));
					dd.setOwner(jsonObj.getString("lastModified"));
					dd.setName(jsonObj.getString("docName"));
					dd.setCreated(jsonObj.getString("cateName"));
					dd.setService(jsonObj.getString("dateType"));
					result = this.docDao.findMapByDocument(connection, dd);
				break;
			}

			// resObj is replaced here by the tree object, so flag ends up beside docTree.
			// buildDirTree swallows its own errors, so flag is true even when the tree could not
			// be listed.
			resObj = buildDirTree(connection, result);
			resObj.put("flag", Boolean.valueOf(true));
		} catch (SQLException e)
		{
			// Reached only when the DAO lookup fails; resObj is still the empty object, so the
			// reply holds flag false and no docTree.
			resObj.put("flag", Boolean.valueOf(false));
			e.printStackTrace();
		}

		closeSession(session);

		return resObj;
	}

	/**
	 * Wraps each non-null directory node from listReports into JSON and gathers them under
	 * docTree. An exception stops the loop, but nodes already added stay in the array.
	 */
	public JSONObject buildDirTree(Connection conn, Map result)
	{
		JSONObject resultObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		List dirNodes = null;
		try
		{
			dirNodes = this.dirDao.listReports(conn);

			for (int i = 0; i < dirNodes.size(); i++)
			{
				DirectoryNode dirNode = (DirectoryNode) dirNodes.get(i);
				JSONObject jsonNode = new JSONObject();
				if (dirNode != null)
				{
					fillDirNode(dirNode, jsonNode, result);
					jsonArr.add(jsonNode);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		resultObj.put("docTree", jsonArr);

		return resultObj;
	}

	/**
	 * Fills jsonNode in place and recurses into child directories. result maps an Integer
	 * directory id to a JSONArray of that directory's documents. In children, the documents come
	 * first, followed by the subdirectory nodes in list order.
	 */
	public JSONObject fillDirNode(DirectoryNode dirNode, JSONObject jsonNode, Map docMap)
	{
		jsonNode.put("dirId", Integer.valueOf(dirNode.getId()));
		jsonNode.put("dirName", dirNode.getName());
		// nodeType and selected are stored as the strings "1" and "false", not as a number and a
		// boolean.
		jsonNode.put("nodeType", "1");
		jsonNode.put("selected", "false");

		JSONArray dirNodeSubdocs = new JSONArray();

		// The key must be an Integer to match the map; a directory with no entry gets no
		// documents, only its subdirectories.
		JSONArray subDocs = (JSONArray) docMap.get(Integer.valueOf(dirNode.getId()));
		if (subDocs != null)
		{
			for (int j = 0; j < subDocs.size(); j++)
			{
				dirNodeSubdocs.add(subDocs.get(j));
			}

		}

		if ((dirNode.getChildren() != null) && (dirNode.getChildren().size() > 0))
		{

			for (int i = 0; i < dirNode.getChildren().size(); i++)
			{
				DirectoryNode item = (DirectoryNode) dirNode.getChildren().get(i);
				JSONObject subDirNode = fillDirNode(item, new JSONObject(), docMap);
				if (subDirNode != null)
				{

					dirNodeSubdocs.add(subDirNode);
				}
			}
		}

		jsonNode.put("children", dirNodeSubdocs);

		return jsonNode;
	}

	@Override
	public JSONObject listAllCategories()
	{
		Session session = null;
		Connection connection = null;
		JSONObject resObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try
		{
			session = openSession();
			connection = session.connection();
			// Each row becomes one flat JSON object with the same key-to-field pairing that
			// getCategory and findCategoryByField use.
			List list = this.docDao.findAll(connection);// 获取所有doc
			for (int i = 0; i < list.size(); i++)
			{
				DirectoryDetail doc = (DirectoryDetail) list.get(i);
				JSONObject jso = new JSONObject();
				jso.put("docId", Integer.valueOf(doc.getId()));
				jso.put("cateId", Integer.valueOf(doc.getSortOrder()));
				jso.put("cateName", doc.getCreated());
				jso.put("dirId", Integer.valueOf(doc.getLevel()));
				jso.put("dirName", doc.getPath());
				jso.put("docName", doc.getName());
				jso.put("docCreated", doc.getCreateDate());
				jso.put("docCreateDate", doc.getDescription());
				jso.put("docUpLoad", doc.getParentName());
				jso.put("docDown", Integer.valueOf(doc.getType()));
				jso.put("lastModified", doc.getOwner());
				jso.put("docType", doc.getRemark());
				jso.put("docSize", doc.getAlias());
				jso.put("description", doc.getCode());
				jso.put("fileDirPath", doc.getDisk());
				jsonArr.add(jso);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// jsonArr is set even after a failure, holding whatever rows were converted before it.
		resObj.put("jsonArr", jsonArr);
		closeSession(session);

		return resObj;
	}

	@Override
	public JSONObject searchCategories(JSONObject jsonObj)
	{
		Session session = null;
		Connection connection = null;
		JSONObject resObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try
		{
			session = openSession();
			connection = session.connection();
			DirectoryDetail dd = new DirectoryDetail();
			dd.setCreateDate(jsonObj.getString("docCreated"));
			dd.setDescription(jsonObj.getString("docCreateDate"));
			dd.setParentName(jsonObj.getString("docUpLoad"));
			dd.setOwner(jsonObj.getString("lastModified"));
			dd.setName(jsonObj.getString("docName"));
			dd.setCreated(jsonObj.getString("cateName"));
			dd.setService(jsonObj.getString("dateType"));
			// Same filter fields and pairing as queryType 3 in getCategory, but returns a flat
			// list instead of a tree.
			List list = this.docDao.findListByDocument(connection, dd);
			for (int i = 0; i < list.size(); i++)
			{
				DirectoryDetail doc = (DirectoryDetail) list.get(i);
				JSONObject jso = new JSONObject();
				jso.put("docId", Integer.valueOf(doc.getId()));
				jso.put("cateId", Integer.valueOf(doc.getSortOrder()));
				jso.put("cateName", doc.getCreated());
				jso.put("dirId", Integer.valueOf(doc.getLevel()));
				jso.put("dirName", doc.getPath());
				jso.put("docName", doc.getName());
				jso.put("docCreated", doc.getCreateDate());
				jso.put("docCreateDate", doc.getDescription());
				jso.put("docUpLoad", doc.getParentName());
				jso.put("docDown", Integer.valueOf(doc.getType()));
				jso.put("lastModified", doc.getOwner());
				jso.put("docType", doc.getRemark());
				jso.put("docSize", doc.getAlias());
				jso.put("description", doc.getCode());
				jso.put("fileDirPath", doc.getDisk());
				jsonArr.add(jso);
			}
			// Unlike listAllCategories, a failure here leaves jsonArr out of the reply entirely.
			resObj.put("jsonArr", jsonArr);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		closeSession(session);

		return resObj;
	}

	@Override
	public JSONObject removeCategory(JSONObject jsonObj) throws SQLException
	{
		Session session = openSession();
		Connection connection = session.connection();

		int dirId = jsonObj.getInt("dirId");
		String name = jsonObj.getString("fileName");

		JSONObject resultObj = new JSONObject();
		try
		{
			// Only checks whether fileName already exists in directory dirId; nothing is removed.
			// exist carries the answer and flag whether the check ran.
			boolean exists = this.docDao.existsByName(connection, dirId, name);

			resultObj.put("exist", Boolean.valueOf(exists));
			resultObj.put("flag", Boolean.valueOf(true));

		} catch (Exception e)
		{

			e.printStackTrace();
			resultObj.put("flag", Boolean.valueOf(false));
		}

		closeSession(session);
		return resultObj;
	}

	@Override
	public JSONObject countCategories(JSONObject jsb) throws SQLException
	{
		JSONObject resultObj = new JSONObject();
		JSONArray jArr = new JSONArray();
		Session session = openSession();
		Connection connection = session.connection();

		int dirId = jsb.getInt("dirId");
		JSONArray fileNameArr = jsb.getJSONArray("fileNameArr");

		try
		{
			// Keeps the names stored for dirId that also appear in fileNameArr. Each match is
			// added once per equal request entry: stored [a, b] against a request of [b, b, c]
			// gives [b, b].
			List docArr = this.docDao.findByCategory(connection, dirId);
			int size = docArr.size();
			for (int i = 0; i < size; i++)
			{
				int length = fileNameArr.size();
				for (int j = 0; j < length; j++)
				{
					if (((String) docArr.get(i)).equals(fileNameArr.getString(j)))
					{
						jArr.add(docArr.get(i));
					}
				}
			}

			resultObj.put("flag", Boolean.valueOf(true));
			resultObj.put("existFileNameArr", jArr);
		} catch (Exception e)
		{
			e.printStackTrace();
			resultObj.put("flag", Boolean.valueOf(false));
		}
		closeSession(session);
		return resultObj;
	}

	@Override
	public JSONObject findCategoryByField(JSONObject jsonObj, String language) throws SQLException
	{
		Session session = null;
		Connection connection = null;

		JSONObject resultObj = new JSONObject();
		try
		{
			session = openSession();
			connection = session.connection();
			// Builds a new document row from the request, with type (the docDown counter) starting
			// at 0.
			DirectoryDetail dir = new DirectoryDetail();
			dir.setSortOrder(jsonObj.getInt("cateId"));
			dir.setCreated(jsonObj.getString("cateName"));
			dir.setLevel(jsonObj.getInt("dirId"));
			dir.setPath(jsonObj.getString("dirName"));
			dir.setName(jsonObj.getString("docName"));
			dir.setCreateDate(jsonObj.getString("docCreated"));
			dir.setDescription(jsonObj.getString("docCreateDate"));
			dir.setParentName(jsonObj.getString("docUpLoad"));
			dir.setType(0);
			dir.setOwner(jsonObj.getString("lastModified"));
			dir.setRemark(jsonObj.getString("docType"));
			dir.setAlias(jsonObj.getString("docSize"));
			dir.setCode(jsonObj.getString("description"));
			dir.setDisk(jsonObj.getString("svnFileDirPath"));

			// The insert and the SVN upload in removeByField share one transaction; an upload
			// failure rolls the new row back.
			connection.setAutoCommit(false);
			int docId = this.docDao.insert(connection, dir);
			// The new id and the status keys info or errorInfo are written into the caller's
			// jsonObj, while the returned resultObj stays empty.
			jsonObj.put("id", Integer.valueOf(docId));
			removeByField(jsonObj, language);
			connection.commit();
			jsonObj.put("info", "success");
		} catch (Exception e)
		{
			connection.rollback();
			jsonObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		closeSession(session);

		return resultObj;
	}

	@Override
	public JSONObject checkCategoryExists(JSONObject jsonObj) throws SQLException
	{
		Session session = null;
		Connection connection = null;
		JSONObject resultObj = new JSONObject();
		try
		{
			session = openSession();
			connection = session.connection();
			// Only id, upload and owner are set, which is all deleteDocument receives.
			DirectoryDetail dir = new DirectoryDetail();
			dir.setId(jsonObj.getInt("docId"));
			dir.setParentName(jsonObj.getString("docUpLoad"));
			dir.setOwner(jsonObj.getString("lastModified"));
			connection.setAutoCommit(false);
			this.docDao.deleteDocument(connection, dir);
			// The SVN file is changed before commit, so a failure there rolls back the delete. As
			// in findCategoryByField, the status goes into jsonObj.
			saveCategory(jsonObj);
			connection.commit();
			jsonObj.put("info", "success");
		} catch (Exception e)
		{
			connection.rollback();
			jsonObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		closeSession(session);

		return resultObj;
	}

	@Override
	public JSONObject queryByName(JSONObject jsonObj) throws SQLException
	{
		Session session = null;
		Connection connection = null;
		JSONObject resultObj = new JSONObject();
		try
		{
			session = openSession();
			connection = session.connection();
			DirectoryDetail dir = new DirectoryDetail();
			dir.setId(jsonObj.getInt("docId"));
			// Writes docDown into type for docId; no status is reported, and errors are only
			// printed after rollback.
			dir.setType(jsonObj.getInt("docDown"));
			connection.setAutoCommit(false);
			this.docDao.update(connection, dir);
			connection.commit();
		} catch (Exception e)
		{
			connection.rollback();
			e.printStackTrace();
		}
		closeSession(session);
		return resultObj;
	}

	@Override
	public JSONObject queryByIds(JSONArray jsArr) throws SQLException
	{
		Session session = null;
		Connection connection = null;
		JSONObject resultObj = new JSONObject();
		try
		{
			session = openSession();
			connection = session.connection();
			List list = new ArrayList();
			int size = jsArr.size();
			for (int i = 0; i < size; i++)
			{
				// Each entry carries only the id taken from fileId; saveAll gets all of them in
				// one transaction.
				DirectoryDetail dir = new DirectoryDetail();
				dir.setId(jsArr.getJSONObject(i).getInt("fileId"));
				list.add(dir);
			}
			connection.setAutoCommit(false);
			this.docDao.saveAll(connection, list);
			connection.commit();
		} catch (Exception e)
		{
			connection.rollback();
			e.printStackTrace();
		}

		closeSession(session);
		return resultObj;
	}

	@Override
	public JSONObject removeByField(JSONObject jb, String language) throws Exception
	{
		// The SVN path uses backslash separators: svnFileDirPath a\b gives DM\a\b.
		String dirPath = "DM\\" + jb.getString("svnFileDirPath");
		File file = new File(jb.getString("localReqFilePath"));
		SVNRepository rep = null;
		// Fails before any SVN work when the local upload file is missing, so callers inside a
		// transaction roll back.
		if (!file.exists())
		{
			throw new Exception("未找到上传文件!");
		}

		String create = LanguageBundle.translate("dmdocServiceImpl.create", language);
		String dirNo = LanguageBundle.translate("dmdocServiceImpl.dir", language);
		// The message passed to addAllDir is the translated create text, then the path, then the
		// translated dir text.
		SVNClientUtils.addAllDir(create + dirPath + dirNo, dirPath);

		System.out.println("-------- 文件目录创建成功  -----------");

		rep = SVNClientUtils.createSVNRepository(dirPath);

		SVNClientUtils.addFile(rep, jb.getString("logMessege"), jb.getString("fileName"), file);

		SVNClientUtils.close(rep);

		// Always returns null on success; callers learn of failure only through the thrown
		// exception.
		return null;
	}

	@Override
	public JSONObject saveCategory(JSONObject jb) throws Exception
	{
		JSONObject resultObj = new JSONObject();

		String dirPath = "DM\\" + jb.getString("svnFileDirPath");
		File file = new File(jb.getString("localReqFilePath"));
		// modifyFile gets a fixed in-memory byte stream as its first content argument and the
		// local file's stream as its second.
		ByteArrayInputStream in = new ByteArrayInputStream("dfdsf".getBytes());
		FileInputStream fileStream = new FileInputStream(file);

		SVNRepository rep = SVNClientUtils.createSVNRepository(dirPath);

		SVNClientUtils.modifyFile(rep, jb.getString("logMessege"), jb.getString("fileName"), in, fileStream);

		SVNClientUtils.close(rep);

		return resultObj;
	}

	@Override
	public JSONObject tryCreateCategory(JSONObject jb) throws Exception
	{
		// Makes sure the local directory and file exist, then writes revision version of the SVN
		// file into it. The output stream truncates any file already there.
		String fileDirPath = jb.getString("localFileDirPath");
		JSONObject resultObj = new JSONObject();
		File dirFile = new File(fileDirPath);

		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}

		String filePath = fileDirPath + "/" + jb.getString("fileName");
		File file = new File(filePath);
		if (!file.exists())
		{
			file.createNewFile();
		}

		FileOutputStream out = new FileOutputStream(file);

		// The SVN path points at the file itself, so getFile is called with an empty relative
		// path.
		String dirPath = "DM\\" + jb.getString("svnFileDirPath") + "\\" + jb.getString("fileName");
		SVNRepository rep = SVNClientUtils.createSVNRepository(dirPath);
		SVNClientUtils.getFile(rep, "", out, jb.getLong("version"));
		SVNClientUtils.close(rep);
		resultObj.put("localFileDirPath", fileDirPath);
		resultObj.put("localFilePath", filePath);
		return resultObj;
	}

	@Override
	public JSONObject queryByNameAndIds(String localDir, JSONArray jsArr) throws Exception
	{
		JSONObject resultObj = new JSONObject();
		int size = jsArr.size();
		// Each entry is fetched at its current revision into localDir/fileDirPath. Repository,
		// version and download errors are only printed, and the loop moves on; only a failure to
		// create the local file stops the run.
		for (int i = 0; i < size; i++)
		{
			JSONObject doc = jsArr.getJSONObject(i);
			String fileDirPath = doc.getString("fileDirPath");
			String docPath = "DM\\" + fileDirPath + "\\" + doc.getString("fileName");
			SVNRepository rep = null;
			try
			{
				rep = SVNClientUtils.createSVNRepository(docPath);
			} catch (Exception e)
			{
				System.out.println("文件库获取失败!");
			}
			// Stays -1 when the revision lookup fails; that value is then used both in the file
			// name and in the getFile call.
			Long version = Long.valueOf(-1L);
			try
			{
				version = SVNClientUtils.getCurrentVersion(rep);
			} catch (Exception e)
			{
				System.out.println("文件版本获取失败!");
			}

			String fileDirPath1 = localDir + "/" + fileDirPath;

			File dirFile = new File(fileDirPath1);

			if (!dirFile.exists())
			{
				dirFile.mkdirs();
			}

			// The revision is put in front of the name: revision 12 of a.txt is saved as
			// [12]a.txt.
			String filePath = fileDirPath1 + "/" + "[" + version.toString() + "]" + doc.getString("fileName");
			File file = new File(filePath);
			if (!file.exists())
			{
				try
				{
					file.createNewFile();
				} catch (Exception e)
				{
					System.out.println(filePath);
					throw e;
				}
			}
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				SVNClientUtils.getFile(rep, "", out, version.longValue());

				// The repository is closed only after a successful download.
				SVNClientUtils.close(rep);
			} catch (Exception e)
			{
				System.out.println("文件获取失败!");
			}

		}

		return resultObj;
	}

	@Override
	public JSONObject loadCategoryTree(JSONObject jb)
	{
		JSONObject jobj = new JSONObject();
		JSONArray jArr = new JSONArray();
		// Lists the log entries getHistoryVersion returns for start 0 and end -1, one JSON object
		// each with revision, author, message and formatted date.
		String dirPath = "DM\\" + jb.getString("svnFileDirPath") + "\\" + jb.getString("fileName");

		try
		{
			SVNRepository rep = SVNClientUtils.createSVNRepository(dirPath);

			Iterator iter = SVNClientUtils.getHistoryVersion(rep, 0L, -1L).iterator();
			while (iter.hasNext())
			{

				JSONObject jo = new JSONObject();
				SVNLogEntry log = (SVNLogEntry) iter.next();

				jo.put("revision", Long.valueOf(log.getRevision()));
				jo.put("author", log.getAuthor());
				jo.put("logMessage", log.getMessage());
				jo.put("date", CommonUtils.formatDateTime(log.getDate()));
				jArr.add(jo);
			}
			// On SVNException neither jsonArr nor info is set, so callers must check for info.
			jobj.put("jsonArr", jArr);
			jobj.put("info", "success");
		} catch (SVNException e)
		{
			e.printStackTrace();
		}

		return jobj;
	}

	@Override
	public JSONObject createCategory(JSONObject jb)
	{
		JSONObject jobj = new JSONObject();
		String localFileDirPath = jb.getString("docLocalDirPath");

		// The mixed separators are unified before use: svnFileDirPath x\y and fileName f give
		// DM\x\y/f, which becomes DM/x/y/f.
		String dirPath = "DM\\" + jb.getString("svnFileDirPath") + "/" + jb.getString("fileName");
		File dirFile = new File(localFileDirPath);

		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		try
		{
			// The regex matches a single backslash, because Java string escaping and regex
			// escaping each halve the count.
			SVNClientUtils.rollBackHistory(dirPath.replaceAll("\\\\", "/"), jb.getLong("revision"),
					jb.getString("logMessage"), localFileDirPath);
			jobj.put("info", "success");
		} catch (Exception e)
		{
			// Callers compare against these exact strings, success or failuer.
			jobj.put("info", "failuer");
			e.printStackTrace();
		}

		return jobj;
	}

	@Override
	public JSONObject queryAll() throws SQLException
	{
		Session session = null;
		Connection connection = null;
		JSONObject resObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try
		{
			session = openSession();
			connection = session.connection();
			List list = this.docDao.findAllDocuments(connection);

			for (int i = 0; i < list.size(); i++)
			{
				JSONObject jso = new JSONObject();
				// Each value from findAllDocuments is wrapped under the key userName, in list
				// order.
				jso.put("userName", list.get(i));
				jsonArr.add(jso);
			}
			resObj.put("jsonArr", jsonArr);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		closeSession(session);

		return resObj;
	}

	@Override
	public JSONObject updateField(JSONObject jsonObject, String language) throws SQLException
	{
		JSONObject reSult = new JSONObject();
		String svnFileDirPath = "";
		// Unlike the other methods, no separator follows DM: docPath /a gives DM/a/. An empty
		// docPath leaves the repository path empty.
		if (jsonObject.getString("docPath") != null && !"".equals(jsonObject.getString("docPath")))
		{
			svnFileDirPath = "DM" + jsonObject.getString("docPath") + "/";
		}
		String fileName = jsonObject.getString("docName");
		// A missing name returns failer before any session is opened.
		if (fileName == null || "".equals(fileName))
		{
			reSult.put("info", "failer");
			return reSult;
		}
		// 删除单个文件
		Session session = null;
		Connection connection = null;
		SVNRepository rep = null;
		session = openSession();
		connection = session.connection();
		try
		{
			connection.setAutoCommit(false);
			// The row is deleted first and committed only after the SVN delete succeeds. Rollback
			// undoes only the database step, not anything done in SVN.
			docDao.deleteById(connection, Integer.valueOf(jsonObject.getInt("docId")));
			rep = SVNClientUtils.createSVNRepository(svnFileDirPath);
			SVNClientUtils.deleteDir(rep, LanguageBundle.translate("dmdocServiceImpl.deleteFile", language), fileName);
			SVNClientUtils.close(rep);
			connection.commit();
			reSult.put("info", "success");
		} catch (Exception e)
		{
			connection.rollback();
			reSult.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(session);
		return reSult;
	}

	/**
	 * Every database method here gets its session through this method and releases it through
	 * closeSession.
	 */
	protected Session openSession()
	{
		return HibernateSessionFactory.getSession();
	}

	protected void closeSession(Session s)
	{
		// Accepts null and already closed sessions, so it can be called whether or not openSession
		// succeeded.
		if ((s != null) && (s.isOpen()))
			s.close();
	}
}
