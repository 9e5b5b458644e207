/*
 * Pulls categories, notes and attachments from the server in paged, timestamp-driven requests and
 * applies them to the local database. It then fetches the image files of downloaded notes and
 * posts locally pending changes, read from the sync table, as one XML batch. downloadSync fixes
 * the order: it loads the user row first, and the table downloads write their advanced cursors
 * back into that row, which is saved at the end. downloadNoteTable fills resourceList and
 * downloadResource consumes it. loadSyncData fills the upload lists, and refreshSyncTable clears
 * them once the server's Confirm reply reports success.
 */
package com.tallenex.network;

import android.database.Cursor;
import android.util.Log;

import com.tallenex.data.Attachment;
import com.tallenex.data.Category;
import com.tallenex.data.NoteWithResource;
import com.tallenex.data.Resource;
import com.tallenex.data.SyncDTO;
import com.tallenex.data.Tag;
import com.tallenex.data.User;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.tallenex.utils.WebApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * <pre>
 * 主要用于解析各种xml的网络请求
 * </pre>
 */
public class SyncAgent {

	/** The log tag. */
	private final String TAG = "SyncAgent";

	/** The db. */
	private DatabaseRobot db;

	/** The web agent. */
	private Agent webAgent = null;

	/** The ftp agent. */
	private ContinueFTP ftpAgent = null;

	/** The upload size. */
	private int uploadSize = 0;

	/**
	 * Loaded by downloadSync. The download methods assign its last_*_sync_time fields when a page
	 * returns a new cursor, so it must be loaded before they run.
	 */
	public User user = null;
	/**
	 * Snapshot of the user's cursors taken when downloadSync starts. Later paging advances the
	 * Setting copies and the user object, not these fields.
	 */
	public Date lastSyncTimeDate;
	public Date lastNoteSyncTimeDate;
	public Date lastCateSyncTimeDate;
	public Date lastTagSyncTimeDate;
	public Date lastAttaSyncTimeDate;

	/**
	 * Pending upload batch. loadSyncData fills these lists from the sync table, and
	 * refreshSyncTable empties them after a confirmed post.
	 */
	public ArrayList<Category> cateList = new ArrayList<Category>();

	public ArrayList<NoteWithResource> noteList = new ArrayList<NoteWithResource>();

	public ArrayList<Tag> tagList = new ArrayList<Tag>();

	public ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();

	/** The attach to download. */
	private Queue<Attachment> attachToDownload = new LinkedList<Attachment>();

	/** The attach to upload. */
	private Queue<Attachment> attachToUpload = new LinkedList<Attachment>();

	/** The resource list. */
	private ArrayList<Resource> resourceList = new ArrayList<Resource>();

	/** The sync infos. */
	public ArrayList<String> syncInfos = new ArrayList<String>();

	public String synclastInfos = null;

	/**
	 * Instantiates a new sync agent.
	 *
	 * @param agent
	 *            the agent
	 * @param db
	 *            the db
	 */
	public SyncAgent(Agent agent, DatabaseRobot db) {
		this.db = db;
		this.webAgent = agent;
		ftpAgent = new ContinueFTP();
	}

	/**
	 * Instantiates a new sync agent.
	 *
	 * @param syncfiles
	 *            the syncfiles
	 * @param agent
	 *            the agent
	 * @param db
	 *            the db
	 */
	public SyncAgent(Queue<Attachment> syncfiles, Agent agent, DatabaseRobot db) {
		this.db = db;
		this.webAgent = agent;
		// The caller's queue replaces the empty default queue. The reference is stored, so both
		// sides see the same queue.
		this.attachToDownload = syncfiles;
		ftpAgent = new ContinueFTP();
	}

	
	/**
	 * <pre>
	 * 下载同步过程
	 * 1、下载分类、笔记、附件表中过程有请求笔记资源
	 * </pre>
	 */
	public void downloadSync() {
		//将同步数据统计值进行初始化设置
		InfoConstants.syncDownloadNoteCount = 0;
		InfoConstants.syncDownloadFileCount = 0;
		InfoConstants.syncUploadNoteCount = 0;
		InfoConstants.syncUploadFileCount = 0;
		InfoConstants.syncStartTime = MyUtils.getSystemTime();/*开始同步的时间*/

		//查出当前用户表中的最后同步时间
		user = db.queryUser(String.valueOf(Setting.USER_ID));

		lastSyncTimeDate = user.last_sync_time;
		lastNoteSyncTimeDate = user.last_note_sync_time;
		lastCateSyncTimeDate = user.last_cate_sync_time;
		lastTagSyncTimeDate = user.last_tag_sync_time;
		lastAttaSyncTimeDate = user.last_atta_sync_time;

		//设置全局中的最后同步时间
		Setting.LAST_NOTE_SNYC_TIME = lastNoteSyncTimeDate;
		// Each requestSync call sends the Setting copy, and each page moves it forward. These
		// assignments therefore set the starting point of every table's paging.
		Setting.LAST_CATE_SNYC_TIME = lastCateSyncTimeDate;
		Setting.LAST_TAG_SNYC_TIME = lastTagSyncTimeDate;
		Setting.LAST_ATTA_SNYC_TIME = lastAttaSyncTimeDate;

		//下载分类表(云端数据同步到本地数据库)
		downloadCategoryTable();
		Log.e(TAG, "<===========所有下载分类表过程完毕 ============>");

		//下载note表
		downloadNoteTable();		
		Log.e(TAG, "<=========所有下载note表过程完毕 ==============>");

		//下载附件表
		downloadAttachmentTable();
		Log.e(TAG, "<============所有下载附件表过程完毕 ==============>");

		//扫描所有note表文本里面的图片资源进行下载
		downloadResource();
		// resourceList is filled by downloadNoteTable, so downloadResource must stay after it or
		// no files are fetched.
		Log.e(TAG, "<============下载所有note表里面的 图片资源==============>");
		
		//设置下载时间
		InfoConstants.syncDownloadTime = MyUtils.getSystemTime();

		//上传所有修改的笔记表
		uploadSync();
		// Uploading runs after all downloads. A server copy has already overwritten a local row
		// and dropped its sync row before the batch is built.
		Log.e(TAG, "<============上传 note信息 过程完毕 ==============>");

		//上传所有附件
		Log.e(TAG, "<============上传所有附件完毕==============>");

		//设置上传时间
		InfoConstants.syncUploadTime = MyUtils.getSystemTime();

		// These counters were reset at the start of this method, so they describe this run only.
		System.out.println("下载note数量"+InfoConstants.syncDownloadNoteCount);
		System.out.println("下载文件数量"+InfoConstants.syncDownloadFileCount);
		System.out.println("上传note数量"+InfoConstants.syncUploadNoteCount);
		System.out.println("上传文件数量"+InfoConstants.syncUploadFileCount);

		//更新用户表中的最后同步时间
		db.getDB().updateUser(user);
		
		//设置同步结束标志
		Setting.ON_SYNC = true;
	}

	
	/**
	 * <pre>
	 * category:{
		 	id data
			last_update_time data
		}
	 * 云端与本地数据库进行交换分类信息
	 * </pre>
	 */
	public void downloadCategoryTable() {

		// Each request sends the cursor as epoch milliseconds, for example a Date with getTime()
		// 1000 is sent as "1000". The server returns a batch, a new lastTime and hasMore. Paging
		// stops when hasMore is false or the response is null.
		try {
			Response res;
			SyncDTO cateSyncDTO;
			//循环请求，直到服务器没有更多数据
			do {
				//封装请求数据
				res = webAgent.requestSync("category", String.valueOf(Setting.LAST_CATE_SNYC_TIME.getTime()), webAgent.getSkey());

				// Logs the cursor that was sent for this page.
				System.out.println("下载cate 上次请求时间 ==================->"+ Utils.formatter(Setting.LAST_CATE_SNYC_TIME));
				
				//服务器上面没有返回值退出同步
				if (res == null)
					break;
				
				//将xml数据解析封装到对象中
				cateSyncDTO = new SyncDTO(res.asStream());
				if (cateSyncDTO == null)
					break;
				
				//存储最近一次同步时间在全局部中，每一次请求都会获取新的同步时间
				if (cateSyncDTO.lastTime != null)
					Setting.LAST_CATE_SNYC_TIME = cateSyncDTO.lastTime;

				//进行分类表的处理
				for (Category cate : cateSyncDTO.cateList) {
					//服务器删除在本地删除
					if (cate.deleted == WebApi.DELETED_STATUS_YES) {
						// Whichever branch runs, the item's type 3 sync row is dropped afterwards.
						// The server version then replaces any unsent local edit of that category.
						db.getDB().delete(cate);
					} else {
						//默认分类处理
						if (cate.name.equals("默认分类")) {
							// A category with this name is not replaced. Instead its server cat_id
							// and user_id go to changeCategory.
							db.getDB().changeCategory(cate.cat_id, cate.user_id);
						} else {
							db.getDB().replace(cate);
						}
					}
					//进行sync表进行删除
					db.getDB().deleteSync("3", String.valueOf(cate.cat_id));
				}

				// The cursor is also copied to user so downloadSync saves it. If lastTime is null,
				// the next page is requested with the same cursor.
				if (cateSyncDTO.lastTime != null) {

					Setting.LAST_CATE_SNYC_TIME = cateSyncDTO.lastTime;
					user.last_cate_sync_time = Setting.LAST_CATE_SNYC_TIME;
					System.out.println("下载cate 返回时间 ==================->"+ Utils.formatter(Setting.LAST_CATE_SNYC_TIME));
				}

				//默认如果为true循环
			} while (true == cateSyncDTO.hasMore);

		} catch (HttpException e) {
			// An HttpException ends the remaining pages, but cursors advanced by earlier pages are
			// kept.
			e.printStackTrace();
		}
	}

	
	/**
	 * <pre>
	 * note:{
		 	id data
			last_update_time data
	 	}
	 * 请求同步笔记
	 * </pre>
	 */
	public void downloadNoteTable() {

		// Uses the same cursor paging as the category table. Here the parser is also given the
		// database handle.
		try {

			Response res;
			SyncDTO noteSyncDTO;
			do {

				res = webAgent.requestSync("note", String.valueOf(Setting.LAST_NOTE_SNYC_TIME.getTime()), webAgent.getSkey());

				System.out.println("下载note 上次请求时间 ==================->"
						+ Utils.formatter(Setting.LAST_NOTE_SNYC_TIME));
				// The two debug lines bracket the parse so its duration can be read from the log.
				Utils.debug("start to parse " + System.currentTimeMillis());
				if (res == null)
					break;
				noteSyncDTO = new SyncDTO(res.asStream(), db.getDB());
				if (noteSyncDTO == null)
					break;
				Utils.debug("end parse" + System.currentTimeMillis());
				// This loop writes no note rows itself. For non-deleted notes it only stores
				// resources and counts the notes.
				for (NoteWithResource noteItem : noteSyncDTO.noteList) {
					if (noteItem.note.deleted == WebApi.DELETED_STATUS_NO) {
						/*
						 * 处理笔记对应的图片的资源name
						 */
						for (Resource resource : noteItem.resourceList) {
							// Drops a query string from the resource name, for example "a.png?v=2"
							// becomes "a.png", which is later used as the local file name.
							int pos = resource.name.indexOf("?");
							if (-1 != pos) {
								resource.name = resource.name.substring(0, pos);
							}

							// Only resources for which replaceResource returns true are queued for
							// file download.
							if (db.getDB().replaceResource(resource)) {
								resourceList.add(resource);
							}
						}
						System.out.println("下载note表过程 ==================->"+ noteItem.note.title + " -- noteId ===>"+ noteItem.note.note_id);

						// Counts only non-deleted notes.
						Log.v("syncDownloadNoteCount",
								"syncDownloadNoteCount->"
										+ String.valueOf(++InfoConstants.syncDownloadNoteCount));
					}
				}
				// Advances the note cursor and stores it on user for saving.
				if (noteSyncDTO.lastTime != null) {
					Setting.LAST_NOTE_SNYC_TIME = noteSyncDTO.lastTime;
					System.out.println("下载note 返回时间 ==================->"
							+ Utils.formatter(Setting.LAST_NOTE_SNYC_TIME));
					user.last_note_sync_time = Setting.LAST_NOTE_SNYC_TIME;
				}

			} while (true == noteSyncDTO.hasMore);

		} catch (HttpException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * <pre>
	 * 下载列表中的资源文件//提取note表中的文本资源文件名
	 * </pre>
	 */
	public void downloadResource() {

		// Saves each queued resource as RESOURCE_DIR_PATH/<note_id>/<name>. A failure on one file
		// does not stop the others.
		if (null != resourceList && resourceList.size() > 0) {

			for (Resource resource : resourceList) {
				// Applies the same query-string trim as downloadNoteTable.
				int pos = resource.name.indexOf("?");
				if (-1 != pos) {
					resource.name = resource.name.substring(0, pos);
				}
				String serverPath = resource.server_path;
				String clientPath = Setting.RESOURCE_DIR_PATH + "/"
						+ String.valueOf(resource.note_id);
				File resDir = new File(clientPath);

				if (!resDir.exists()) {
					// mkdir creates only the last directory level, so RESOURCE_DIR_PATH must
					// already exist.
					resDir.mkdir();
				}
				clientPath += ("/" + resource.name);
				// Rejects names that resolve outside the note's directory, for example "../x.png".
				if (!isInsideDir(resDir, new File(clientPath))) {
					Log.e(TAG, "invalid resource name: " + resource.name);
					continue;
				}
				System.out.println("============-下载资源文件过程 名称==================->"+ resource.name + " --");

				// The counter rises before the existence check, so files already on disk are
				// counted too.
				Log.v("syncDownloadFileCount",
						"syncDownloadFileCount->"
								+ String.valueOf(++InfoConstants.syncDownloadFileCount));

				 // An existing file is never fetched again, even if the server copy has changed.
				 File fileExist = new File(clientPath) ;  
                 if( fileExist.exists()){  
                         Log.e("telririo", clientPath + " file exist") ;  
                         continue ;  
                 } 
                 
				try {
					// A null response leaves nothing on disk.
					Response res = webAgent.requestResource(serverPath);
					if (res != null) {
						res.saveFile(clientPath);
					}
				} catch (HttpException e) {

					e.printStackTrace();
				}
			}

		}
		// Emptied so that the next note download starts a fresh queue.
		if (!resourceList.isEmpty()) {
			resourceList.clear();
		}
	}

	/**
	 * Appending the separator stops "/res/12" from matching "/res/123/x.png". A canonicalisation
	 * error returns false, so that resource is skipped.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * <pre>
	 * attachment:{
		 	id data
			last_update_time data
		}
	 * 对附件表进行请求处理
	 * </pre>
	 */
	public void downloadAttachmentTable() {

		// Uses the same cursor paging as the category table.
		try {
			Response res = null;
			SyncDTO attachSyncDTO;
			do {

				res = webAgent.requestSync("attachment", String.valueOf(Setting.LAST_ATTA_SNYC_TIME.getTime()), webAgent.getSkey());

				System.out.println("下载attach 上次请求时间 ==================->"
						+ Utils.formatter(Setting.LAST_ATTA_SNYC_TIME));
				if (res == null)
					break;
				attachSyncDTO = new SyncDTO(res.asStream());

				if (attachSyncDTO == null)
					break;

				for (Attachment att : attachSyncDTO.attachmentList) {

					if (att.deleted == WebApi.DELETED_STATUS_YES) {

						// On this branch the attachment's type 4 sync row is not deleted.
						db.getDB().delete(att);

					} else {

						db.getDB().replace(att);
						// Dropping the pending row makes the server copy replace an unsent local
						// edit.
						db.getDB().deleteSync("4",String.valueOf(att.attachment_id));
					}
					System.out.println("下载附件表过程附件名 ==================->" + att.name);
				}

				// Advances the attachment cursor and stores it on user for saving.
				if (attachSyncDTO.lastTime != null) {

					Setting.LAST_ATTA_SNYC_TIME = attachSyncDTO.lastTime;
					user.last_atta_sync_time = Setting.LAST_ATTA_SNYC_TIME;

					System.out.println("下载attach 返回时间 ==================->"
							+ Utils.formatter(Setting.LAST_ATTA_SNYC_TIME));
				}

			} while (true == attachSyncDTO.hasMore);

		} catch (HttpException e) {
			e.printStackTrace();
		}

	}

	/**
	 * <pre>
	 * tag:{
		 	id data
			last_update_time data
		}
	 * 标签同步操作过程
	 * </pre>
	 */
	public void downloadTagTable() {

		// Uses the same cursor paging as the category table, for tags.
		try {
			Response res = null;
			SyncDTO tagSyncDTO;

			do {
				res = webAgent.requestSync("tag", String.valueOf(Setting.LAST_TAG_SNYC_TIME.getTime()), webAgent.getSkey());

				if (res == null)
					break;

				tagSyncDTO = new SyncDTO(res.asStream());
				if (tagSyncDTO == null)
					break;

				if (tagSyncDTO.lastTime != null)
					Setting.LAST_TAG_SNYC_TIME = tagSyncDTO.lastTime;

				for (Tag tag : tagSyncDTO.tagList) {
					if (tag.deleted == WebApi.DELETED_STATUS_YES) {
						db.getDB().delete(tag);
					} else {
						db.getDB().replace(tag);
					}
					// The type 2 sync row is dropped for both deleted and live tags.
					db.getDB().deleteSync("2", String.valueOf(tag.tag_id));
					// Adds a display line for each received tag.
					syncInfos.add("标签：" + tag.name);
					System.out.println("下载tag 表过程 ==================->"
							+ tag.name);
				}

				// Stores the advanced tag cursor on user for saving.
				if (tagSyncDTO.lastTime != null) {
					Setting.LAST_TAG_SNYC_TIME = tagSyncDTO.lastTime;
					user.last_tag_sync_time = Setting.LAST_TAG_SNYC_TIME;
				}

			} while (true == tagSyncDTO.hasMore);

		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * <pre>
	 *  将将要更新到云端的笔记本、笔记、附件加载到对应集合
	 * <pre>
	 *  @return 
	 * <p/>
	 * <pre>
	 *  封装在xml中
	 *  <pre>
	 */
	public String loadSyncData() {
		// Counts every sync row read, including unknown types and rows whose record lookup returns
		// null. uploadSync replaces this count with the list sizes.
		uploadSize = 0;

		String userId = String.valueOf(Setting.USER_ID);
		// data_type codes used here: 1 is a note, 2 a tag, 3 a category and 4 an attachment.
		// data_id holds the record id.
		Cursor c = db.getDB().fetchAllSync(userId);

		if (c != null && c.moveToFirst()) {
			do {
				int type = c.getInt(c.getColumnIndex("data_type"));
				switch (type) {
				case 1:
					NoteWithResource note = new NoteWithResource();
					// Only the note part of the wrapper is filled here.
					note.note = db.getDB().queryNoteDeleted(String.valueOf(c.getLong(c.getColumnIndex("data_id"))));
					// If the lookup returns null, the record is not sent and its sync row stays in
					// place.
					if (note.note != null)
						noteList.add(note);
					break;
				case 2:

					Tag tag = db.getDB().queryTagDeleted(String.valueOf(c.getLong(c.getColumnIndex("data_id"))));
					if (tag != null)
						tagList.add(tag);

					break;
				case 3:
					Category cat = db.getDB().queryCategoryDeleted(String.valueOf(c.getLong(c.getColumnIndex("data_id"))));
					if( cat != null )
						cateList.add(cat);
					break;
				case 4:
					Attachment attachment = db.getDB().queryAttachmentDeleted(
							String.valueOf(c.getLong(c.getColumnIndex("data_id"))));
					if (attachment != null)
						attachmentList.add(attachment);
					break;
				default:
					break;
				}
				++uploadSize;

			} while (c.moveToNext());
		}

		c.close();
		
		// The payload holds categories, notes and attachments. tagList is not part of it.
		SyncDTO syncObj = new SyncDTO(cateList, noteList, attachmentList);

		String ret = SyncDTO.createXMLString(syncObj);

		return ret;
	}

	/**
	 * <pre>
	 * 更新sync表中的数据是否同步
	 * </pre>
	 */
	private void refreshSyncTable() {
		// Runs after each confirmed post: every listed note's sync row is removed. Notes with
		// deleted != 0 are also removed locally along with their attachment and thumbnail
		// directories.
		for (NoteWithResource note : noteList) {

			db.getDB().deleteSync("1", String.valueOf(note.note.note_id));
			if (note.note.deleted != WebApi.DELETED_STATUS_NO) {

				db.delete(note.note);

				StringBuilder bd = new StringBuilder();
				// No separator is inserted, so ATTACHMENT_DIR_PATH must end with one. The same
				// applies to THUMBNAIL_DIR_PATH.
				bd.append(Setting.ATTACHMENT_DIR_PATH).append(note.note.note_id);
				File attmentDir = new File(bd.toString()) ;
				if (attmentDir.exists()) {
					MyUtils.deleteFile(attmentDir);
				}

				File thumbnailDir = new File(Setting.THUMBNAIL_DIR_PATH
						+ note.note.note_id);
				if (thumbnailDir.exists()) {
					MyUtils.deleteFile(thumbnailDir);
				}

			}
		}

		// Drops each attachment's sync row and queues it on attachToUpload.
		for (Attachment att : attachmentList) {

			db.getDB().deleteSync("4", String.valueOf(att.attachment_id));
			attachToUpload.offer(att);

		} // 更新sync表中的数据是否同步
		for (Category cat : cateList) {
			db.getDB().deleteSync("3", String.valueOf(cat.cat_id));
		}

		// Empty lists make uploadSync's recomputed uploadSize zero, which ends its loop.
		noteList.clear();
		attachmentList.clear();
		cateList.clear();
	}

	
	/**
	 * <pre>
	 * 上传同步过程
	 * <pre>
	 */
	public void uploadSync() {
		try {
			
			String uploadSyncContent = loadSyncData();
			
			//InfoConstants syncUploadNoteCount设置
			InfoConstants.syncUploadNoteCount = noteList.size();
			
			Log.v("syncUploadNoteCount","syncUploadNoteCount->"+ String.valueOf(InfoConstants.syncUploadNoteCount));
			
			// A size of zero skips posting entirely.
			uploadSize = cateList.size() + noteList.size()
					+ attachmentList.size();

			Response res = null;

			// The XML is built once. After a confirmed post refreshSyncTable empties the lists, so
			// this body runs at most once.
			while (uploadSize > 0) {

				Utils.debug(uploadSyncContent);
				
				try {
					Utils.debug(new String(uploadSyncContent.getBytes("UTF-8"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int retry_time = 0;
				Confirm confirm = null;
				try {
					// Posts until the reply code equals UPLOAD_SUCCESS or RETRY_TIME posts have
					// been made. For example, with RETRY_TIME of 3, three failures end the loop
					// with confirm holding the last failed reply.
					do{
						res = webAgent.postSync(webAgent.getSkey(),
								uploadSyncContent);

						// Any exception here, including one thrown while parsing the reply, is
						// caught below. confirm then keeps its last value or stays null.
						confirm = new Confirm(res.asStream());
						if (WebApi.UPLOAD_SUCCESS == confirm.code) {
							// Only this global takes the server time. It is not written to user.
							Setting.LAST_SNYC_TIME = confirm.lastUpdataTime;
						}
						++retry_time;
					}while(!(WebApi.UPLOAD_SUCCESS==confirm.code || retry_time>=WebApi.RETRY_TIME));
				} catch (Exception e) {

					e.printStackTrace();
				}

				// A post that threw or was not confirmed keeps this batch's sync rows for the next sync.
				if (confirm == null || WebApi.UPLOAD_SUCCESS != confirm.code) {
					break;
				}
				// Runs only after a confirmed post.
				refreshSyncTable();

				uploadSize = cateList.size() + noteList.size()
						+ attachmentList.size();
			}

			attachToUpload.isEmpty();

		} catch (Exception e) {
			// Catches failures outside the post loop, such as while building the batch.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	/**
	 * <pre>
	 *  请求响应具体具体的值
	 *  <pre>
	 */
	private class Confirm {
		/**
		 * Stays 0 when the reply has no code element or fails to parse.
		 */
		public int code = 0;
		public String msg = "";
		public Date lastUpdataTime = null;

		private boolean startContent = false;
		private String tag = "";

		public Confirm() {

		}

		/**
		 * Parse errors are printed, and the fields keep their defaults.
		 */
		public Confirm(InputStream inputStream) {
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// The handler matches localName, which only a namespace-aware parser fills in.
			saxFactory.setNamespaceAware(true);
			// 禁止解析外部实体；解析器不支持时忽略
			try {
				saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 不支持该特性
			}
			SAXParser saxParser = null;
			try {

				saxParser = saxFactory.newSAXParser();

				saxParser.parse(inputStream, new SyncDTOHand());

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * SAX handler that copies text from the code, msg and lastUpdateTime elements into the
		 * enclosing Confirm.
		 */
		private class SyncDTOHand extends DefaultHandler {

			public void startDocumnet() throws SAXException {

			}

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {

				// Remembers the element name so characters knows which field the text belongs to.
				startContent = true;
				tag = localName;

			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Clearing the flag makes text that follows a closing tag be ignored.
				startContent = false;

			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// For example, <code>200</code> sets code to 200. A non-numeric code throws
				// NumberFormatException, which is not caught here and escapes the constructor.
				if (startContent) {
					String data = new String(ch, start, length);
					if ("code".equals(tag))
						code = Integer.parseInt(data);
					if ("msg".equals(tag))
						msg = data;
					if ("lastUpdateTime".equals(tag))
						lastUpdataTime = Utils.parseDate(data);

				}

			}
		}
	}
}
