/*
 * Runs a two-way sync between the local note database and the server. syncStart fixes the order:
 * drain the pending download queue, fetch categories and new revision entries since the stored
 * maximum revision, drain the queue again, clear the default category, then upload categories,
 * resources, attachments and notes. Counters, timings and the error text are shared through static
 * InfoConstants fields. The highest revision seen is kept per user in the "syncinfo" preferences,
 * so the next request starts from it. Downloaded notes are also written to a search table through
 * DatabaseRobot, and their resources are fetched.
 */
package com.tallenex.rsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.telriRioApplication;
import com.tallenex.data.Attachment;
import com.tallenex.data.Note;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.network.Agent;
import com.tallenex.rsync.db.IDbHelper;
import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.rsync.db.table.NoteDetailTable;
import com.tallenex.rsync.dto.RichNote;
import com.tallenex.rsync.model.Category;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.rsync.model.RequestDTO;
import com.tallenex.rsync.model.Resource;
import com.tallenex.rsync.util.HttpUtil;
import com.tallenex.rsync.util.XMLUtil;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MyUtils;
import com.tallenex.utils.Setting;
import com.tallenex.utils.WebApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 同步机制
 */
public class Rsync {

	private static final String TAG = "Rsync";
	private IDbHelper databaseHelper = null;
	private Context context = null;
	/**
	 * Captures the createTime and updateTime text of the first note element in a reply; DOTALL
	 * lets the lazy groups span line breaks.
	 */
	private Pattern timePattern = Pattern
			.compile(
					"<note>.*?<createTime>(.*?)</createTime>.*?<updateTime>(.*?)</updateTime>..*</note>",
					Pattern.DOTALL);
	/**
	 * Used only to write downloaded notes into the virtual search table.
	 */
	private DatabaseRobot idb;

	/**
	 * The application context must be a telriRioApplication, because the session-key retry in
	 * requestCategoryAndNote casts it.
	 */
	public Rsync(Context context) {
		this.context = context;
		databaseHelper = DbHelper.getInstance();
		idb = new DatabaseRobot(telriRioDatabase.getInstance());
	}

	/**
	 * rsync的入口
	 * 
	 * 1. 向服务器查询是否有新的note需要同步回来 2.
	 * 查询本地是否有新创建、删除、更新的attachment、resource、note需要同步过去
	 */
	public void syncStart() {
		// The flag lives both in memory and in the "syncinfo" preferences, and is cleared when
		// the upload steps finish or any step throws.
		InfoConstants.isSyncNow = true;
		SharedPreferences settings = context.getSharedPreferences("syncinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("is_sync_now", true);
		editor.commit();
		try {
			// Counters start from zero on each run, so they describe this session only.
			InfoConstants.syncDownloadNoteCount = 0;
			InfoConstants.syncDownloadFileCount = 0;
			InfoConstants.syncUploadNoteCount = 0;
			InfoConstants.syncUploadFileCount = 0;
			InfoConstants.syncStartTime = MyUtils.getSystemTime();

			MyUtils
					.log("********************开始查询revision列表中有无未下载的数据*********************");
			// This first pass fetches entries still queued from an earlier run, before the
			// revision list adds new ones.
			requestAllRichNote();
			MyUtils.log("********************结束查询*********************");

			MyUtils.log("********************下载分类与revision列表*********************");
			requestCategoryAndNote();
			MyUtils.log("********************结束list下载*********************");

			MyUtils.log("********************开始逐条下载note*********************");
			// The second pass downloads the entries that requestCategoryAndNote just queued.
			requestAllRichNote();
			MyUtils.log("********************结束note下载*********************");

			MyUtils.log("********************开始清除默认分类*********************");
			databaseHelper.clearDefaultCategory();
			MyUtils.log("********************清除结束*********************");

			// Marks the end of the download phase; the upload steps follow.
			InfoConstants.syncDownloadTime = MyUtils.getSystemTime();
			// upload operation
			MyUtils.log("********************上传修改分类*********************");
			uploadCategory();
			MyUtils.log("********************上传修改分类完成*********************");
			MyUtils.log("********************上传richnote*********************");
			uploadRichNote();
			MyUtils.log("********************上传richnote完成*********************");
			InfoConstants.syncUploadTime = MyUtils.getSystemTime();
		} finally {
			InfoConstants.isSyncNow = false;
			editor.putBoolean("is_sync_now", false);
			editor.commit();
		}
		System.out.println("同步结束");
	}

	/**
	 * 查询所有分类与所有 revision
	 */
	private void requestCategoryAndNote() {
		SharedPreferences settings = context.getSharedPreferences("syncinfo",
				Context.MODE_PRIVATE);

		// The key is the user id followed by "max_revision", so each user keeps a separate
		// high-water mark. The default 0 asks the server for everything.
		InfoConstants.localMaxRevision = settings.getInt(Setting.USER_ID
				+ "max_revision", 0);

		// An empty or null reply skips all saving and leaves the stored revision unchanged.
		String xml = HttpUtil.request(InfoConstants.localMaxRevision);
		if (!StringUtils.isEmpty(xml)) {
			RequestDTO dto;
			try {
				dto = XMLUtil.fromSyncXML(xml, RequestDTO.class);
			} catch (Exception e) {
				// On a parse failure the session key is refreshed and, if that gives a new key, the
				// whole request repeated; the recursive call does all the work, so this frame returns.
				InfoConstants.Exception = InfoConstants.Exception
						+ "\n"
						+ InfoConstants.Exceptions
						+ "\t代码所在类：Rsync\n\t代码所在行：104\n\t异常信息："
						+ e;
				// refresh the session key and retry
				telriRioApplication iApp = (telriRioApplication) context
						.getApplicationContext();
				Agent webAgent = iApp.agent;
				String skey = Setting.SKEY;
				Setting.SKEY = webAgent.getSkey();
				// The request is retried only when the agent returned a different key, so an
				// unchanged key ends the recursion instead of looping.
				if (!StringUtils.equals(skey, Setting.SKEY)) {
					requestCategoryAndNote();
				}
				return;
			}
			List<Category> cateList = dto.getCateList();
			databaseHelper.createOrUpdateCategoryList(cateList);

			List<NoteRevision> nrList = dto.getNrList();
			System.out.println("nrList->" + nrList.size());
			// A result of -1 leaves the stored revision as it was; any other value becomes the
			// starting point of the next request.
			int maxRevision = databaseHelper.saveNoteRevision(nrList);
			if (maxRevision != -1) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Setting.USER_ID + "max_revision", maxRevision);
				InfoConstants.localMaxRevision = maxRevision;
				editor.commit();
			}
		}
	}

	/**
	 * 下载DB中所有需要同步的note
	 */
	private void requestAllRichNote() {
		// Reads the pending download queue. An empty queue only appends a message to the error
		// text.
		List<NoteRevision> nrList = databaseHelper.queryNoteRevision();
		if (nrList == null || nrList.size() == 0) {
			InfoConstants.Exception = InfoConstants.Exception
					+ "\n"
					+ InfoConstants.Exceptions
					+ "\t代码所在类：Rsync\n"
					+ "\t代码所在行：129\n"
					+ "\t异常信息：nrList为空";
		} else {
			MyUtils.log("********************下载总数：" + nrList.size()
					+ "*********************");
			for (NoteRevision nr : nrList) {
				long nid = nr.getNoteId();
				// Sends the local revision of each part of the note (note, detail, tag, resource,
				// attachment) with the query, keyed by note id.
				nr.setNoteRevision(databaseHelper.getRevision("note", nid));
				nr.setDetailRevision(databaseHelper.getRevision(
						NoteDetailTable.TABLE_NAME, nid));
				nr.setTagRevision(databaseHelper.getRevision("tag", nid));
				nr.setResRevision(databaseHelper.getRevision("resource", nid));
				nr.setAttRevision(databaseHelper
						.getRevision("attachment", nid));

				RichNote richNote = null;
				try {
					String xml = HttpUtil.queryRichNote(nr);
					richNote = fromXML(xml);
					// A null result (no reply or one that cannot be read) keeps the note queued for
					// the next pass; a code-0 result removes it from the download list without saving
					// anything.
					if (richNote == null || richNote.getResult().getCode() == WebApi.QUERY_NOTE_FAIL) {
						MyUtils.log("********************开始清理" + ":保存成功note:"
								+ nr.getNoteId() + "*********************");
						if (richNote != null) {
							databaseHelper.clearSyncDownloadList(nr.getNoteId());
						}
						MyUtils.log("********************开始清理" + ":保存成功note:"
								+ nr.getNoteId() + "*********************");
						continue;
					} else {
						// The entry is cleared only after saveRichNote returns, so a failed save
						// leaves it queued.
						databaseHelper.saveRichNote(richNote);
						MyUtils.log("********************保存成功note:"
								+ nr.getNoteId() + "<name->"
								+ richNote.getNote().getTitle()
								+ "*********************");
					}
					// 清除记录
					databaseHelper.clearSyncDownloadList(nr.getNoteId());
					MyUtils.log("********************清除状态成功*********************");
					InfoConstants.syncDownloadNoteCount++;
					if (richNote == null) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyUtils.log("********************异常noteId" + nr.getNoteId()
							+ "*********************");
					// The entry stays after an exception, so a failing note is retried in the next
					// pass.
					continue;
				}

				// Failures here are only logged. The note stays saved and is not queued again.
				try {
					com.tallenex.data.Note note = richNote2LocalNote(richNote);
					if (note != null) {
						idb.updateVirtualTable(note, richNote.getDetail());
					}
					MyUtils.log("********************插入分词库成功*********************");
					if (richNote != null) {
						downloadResource(richNote.getResList());
					}
					MyUtils.log("********************下载资源成功*********************");
				} catch (Exception e) {
					e.printStackTrace();
					MyUtils.log("********************插入分词库失败~~异常noteId"
							+ nr.getNoteId() + "*********************");
					MyUtils.log("********************插入分词库失败~~异常note" + richNote
							+ "*********************");
				}
			}
		}

	}

	/**
	 * 解析XMl到richNote
	 */
	private RichNote fromXML(String xml) {
		// A missing reply yields null, which keeps the entry queued in requestAllRichNote.
		if (xml == null) {
			return null;
		}
		RichNote note = null;
		try {
			note = XMLUtil.fromSyncXML(xml, RichNote.class);
		} catch (Exception e) {
			InfoConstants.Exception = InfoConstants.Exception
					+ "\n"
					+ InfoConstants.Exceptions
					+ "\t代码所在类：Rsync\n\t代码所在行：180\n\t异常信息："
					+ e;
			return null;
		}
		// The times are read again from the raw XML with timePattern and parsed by MyUtils.format,
		// replacing the values from the XML mapping. If the pattern finds no match, the mapped
		// values stay.
		Matcher m = timePattern.matcher(xml);
		if (m.find()) {
			String createTimeStr = m.group(1);
			String updateTimeStr = m.group(2);
			Date createTime = MyUtils.format(createTimeStr);
			Date updateTime = MyUtils.format(updateTimeStr);
			note.getNote().setCreateTime(createTime);
			note.getNote().setUpdateTime(updateTime);
		}
		return note;
	}

	/**
	 * Each attachment is tried independently. An IOException is logged and the loop moves on. The
	 * file counter rises only when the download reports success.
	 */
	public void downloadAttachments(List<Attachment> attList) {
		if (attList == null || attList.size() == 0) {
			return;
		}
		for (Attachment att : attList) {
			boolean success = false;
			try {
				success = HttpUtil.downloadAttachments(Setting.USER_ID, att);
			} catch (IOException e) {
				InfoConstants.Exception = InfoConstants.Exception
						+ "\n"
						+ InfoConstants.Exceptions
						+ "\t代码所在类：Rsync\n\t代码所在行：209\n\t异常信息："
						+ e;
				Log.e("Rsync", e.getMessage());
			}
			if (success) {
				InfoConstants.syncDownloadFileCount++;
			}
		}
	}

	/**
	 * Same loop as downloadAttachments, but for the sync model's Attachment type. Errors are only
	 * logged.
	 */
	private void downloadAttachment(
			List<com.tallenex.rsync.model.Attachment> attList) {
		if (attList == null || attList.size() == 0) {
			return;
		}
		for (com.tallenex.rsync.model.Attachment att : attList) {
			boolean success = false;
			try {
				success = HttpUtil.downloadAttachment(Setting.USER_ID, att);
			} catch (IOException e) {
				Log.e("Rsync", e.getMessage());
			}
			InfoConstants.syncDownloadFileCount++;
		}
	}

	/**
	 * Copies each field of the data-layer Attachment into the model type that
	 * HttpUtil.downloadAttachment takes. The result is not counted.
	 */
	public void downloadAttachment(Attachment att) {
		if (att == null) {
			return;
		}
		com.tallenex.rsync.model.Attachment attachment = new com.tallenex.rsync.model.Attachment();
		attachment.setAttachmentId(att.attachment_id);
		attachment.setClientPath(att.client_path);
		attachment.setCreateTime(att.create_time);
		attachment.setDeleted(att.deleted);
		attachment.setName(att.name);
		attachment.setNoteId(att.note_id);
		attachment.setServerPath(att.server_path);
		attachment.setSize(att.size);
		attachment.setRevision(att.revision);
		attachment.setUpdateTime(att.update_time);
		boolean success = false;
		try {
			success = HttpUtil.downloadAttachment(Setting.USER_ID, attachment);
		} catch (IOException e) {
			Log.e("Rsync", e.getMessage());
		}
		System.out.println("下载完成");
	}

	/**
	 * Fetches each resource from its server path into storage keyed by user and note id. Failures
	 * add to the error text, and only successes are counted.
	 */
	private void downloadResource(List<Resource> resList) {
		if (resList == null || resList.size() == 0) {
			return;
		}
		for (Resource res : resList) {
			String url = res.getServerPath();
			boolean success = false;
			try {
				success = HttpUtil.downloadResource(url, Setting.USER_ID, res
						.getNoteId());
			} catch (IOException e) {
				InfoConstants.Exception = InfoConstants.Exception
						+ "\n"
						+ InfoConstants.Exceptions
						+ "\t代码所在类：Rsync\n\t代码所在行：256\n\t异常信息："
						+ e;
			}
			if (success) {
				InfoConstants.syncDownloadFileCount++;
			}
		}
	}

	/**
	 * Sends every category marked for upload in one XML request. The reply list carries a revision
	 * for each category, which setCategoryFlag writes back. Categories missing from the reply stay
	 * marked.
	 */
	private void uploadCategory() {
		List<Category> list = databaseHelper.getUploadCategory(Setting.USER_ID);
		if (list == null || list.size() == 0) {
			return;
		}
		String xml = XMLUtil.toSyncXML(list);
		String res = HttpUtil.uploadCategory(xml);
		List<Category> resList;
		try {
			resList = XMLUtil.fromResXML(res, ArrayList.class);
		} catch (Exception e) {
			// A reply that is not the list, such as a Wi-Fi login page, leaves the categories
			// queued.
			return;
		}
		if (resList == null) {
			return;
		}
		for (Category cat : resList) {
			// Records the revision the server returned for each category in the reply.
			databaseHelper.setCategoryFlag(cat.getCatId(), cat.getRevision());
		}
	}

	/**
	 * Resources and attachments are uploaded one at a time before the notes. Each is marked
	 * uploaded only on success, so a failed one is sent again on the next sync. Notes go in a
	 * single batched request.
	 */
	private void uploadRichNote() {
		List<Resource> resourceList = databaseHelper.getUploadResource();
		if (resourceList != null) {
			for (Resource res : resourceList) {
				boolean success = HttpUtil.uploadResource(Setting.USER_ID, res);
				if (success) {
					databaseHelper.updateResourceState(res.getNoteId());
					InfoConstants.syncUploadFileCount++;
				}
			}
		}

		List<com.tallenex.rsync.model.Attachment> attList = databaseHelper
				.getUploadAttachment();
		if (attList == null || attList.size() == 0) {
		} else {
			for (com.tallenex.rsync.model.Attachment att : attList) {
				boolean success = HttpUtil.uploadAttachment(Setting.USER_ID,
						att);
				if (success) {
					databaseHelper.updateAttachmentState(att.getAttachmentId());
					InfoConstants.syncUploadFileCount++;
				}
			}
		}

		List<RichNote> list = databaseHelper.getUploadRichnote();
		if (list == null || list.size() == 0) {
			return;
		}
		String xml = XMLUtil.toSyncXML(list);
		String res = HttpUtil.uploadRichNote(xml);
		List<NoteRevision> nrList;
		try {
			nrList = XMLUtil.fromResXML(res, ArrayList.class);
		} catch (Exception e) {
			// A reply that is not the list leaves the notes queued.
			return;
		}
		if (nrList == null) {
			return;
		}
		for (NoteRevision nr : nrList) {
			int maxRe = nr.getMaxRevision();
			// Stores the server's revision for this note and marks it as synced.
			databaseHelper.setSyncCompleteFlag(nr.getNoteId(), maxRe);
			// The stored maximum only moves upward. With a local value of 40 and reply entries of
			// 38 and 45, 38 is ignored and 45 is saved and used as the next request's start.
			if (maxRe > InfoConstants.localMaxRevision) {
				SharedPreferences settings = context.getSharedPreferences(
						"syncinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Setting.USER_ID + "max_revision", maxRe);
				InfoConstants.localMaxRevision = maxRe;
				editor.commit();
			}
		}
	}

	/**
	 * Converts the note into the data-layer type used by the search table. Null title and
	 * description become "", and null ids become 0. Returns null when there is no note, and the
	 * caller then skips the search update.
	 */
	private com.tallenex.data.Note richNote2LocalNote(RichNote richNote) {
		if (richNote.getNote() == null) {
			return null;
		}
		com.tallenex.data.Note note = new com.tallenex.data.Note();
		note.title = richNote.getNote().getTitle() == null ? "" : richNote
				.getNote().getTitle();
		note.description = richNote.getNote().getDescription() == null ? ""
				: richNote.getNote().getDescription();
		note.note_id = richNote.getNote().getNoteId() == null ? 0L : richNote
				.getNote().getNoteId().longValue();
		note.user_id = richNote.getNote().getUserId() == null ? 0 : richNote
				.getNote().getUserId().intValue();
		return note;
	}
}
