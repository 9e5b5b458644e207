/*
 * Talks to the notes API over HTTP: login, revision requests, note and category XML uploads, and
 * attachment and resource file transfers. Requests go through doGet, doPost or uploadFile on one
 * static HttpClient, while downloads open a plain HttpURLConnection instead. Each sync call reads
 * the session key from Setting.SKEY when it runs, so it sends whatever value that field holds at
 * that moment. Local paths are built as dir/noteId/name, and for attachments and uploads
 * isInDirectory checks them before any request. Failures are logged and appended to
 * InfoConstants.Exception, and most methods then return false or null instead of throwing.
 */
package com.tallenex.rsync.util;

import android.util.Log;

import com.tallenex.rsync.db.impl.DbHelper;
import com.tallenex.rsync.model.Attachment;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.rsync.model.Resource;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.lang.StringUtils;

public class HttpUtil {
	/**
	 * One client is shared by every method in this class; no method creates its own.
	 */
	private static final HttpClient client = new HttpClient();
	private static final String TAG = "HttpUtil";
	private static final String API_DOMAIN = "http://api.example/notes-api/";
	
	private final static String loginUrl = API_DOMAIN + "login.xml";

	/**
	 * Ends in "skey=", so request() has to append the key right after it and add its other
	 * parameters with "&".
	 */
	private final static String requestUrl = API_DOMAIN + "rsync/request.xml?skey=";

	/**
	 * Returns false without a request if res is null or if its name resolves outside
	 * RESOURCE_DIR_PATH/noteId. Otherwise it returns uploadFile's result for the resource upload
	 * URL of that note.
	 */
	public static boolean uploadResource(int userId, Resource res) {
	    if (res == null) {
            Log.e(TAG, "upload Resource时传入的res不能为空 !");
            return false;
        }

        long id = res.getNoteId();
        final String url = API_DOMAIN + "rsync/resource/"+id+"/upload.xml";
        String file = Setting.RESOURCE_DIR_PATH
                + "/" + id + "/" + res.getName();
        if (!isInDirectory(new File(Setting.RESOURCE_DIR_PATH + "/" + id), new File(file))) {
            Log.e(TAG, "resource文件名无效: " + res.getName());
            return false;
        }
        return uploadFile(url, file);
	}

	/**
	 * 上传Attachment文件. 
	 * @param attachment
	 * @return true if success, false if fail.
	 */
	public static boolean uploadAttachment(int userId, Attachment attachment) {
		if (attachment == null) {
			Log.e(TAG, "upload attachment 时传入参数不能为空!");
			return false;
		}

		// Same flow as uploadResource, but it uses ATTACHMENT_DIR_PATH and the attachment upload
		// URL, both keyed by the attachment's note id.
		long id = attachment.getNoteId();
		String url = API_DOMAIN + "rsync/attachment/"+id+"/upload.xml";
		String file = Setting.ATTACHMENT_DIR_PATH
				+ "/" + id + "/" + attachment.getName();
		if (!isInDirectory(new File(Setting.ATTACHMENT_DIR_PATH + "/" + id), new File(file))) {
			Log.e(TAG, "attachment文件名无效: " + attachment.getName());
			return false;
		}
		return uploadFile(url, file);
	}

	/** Returns true if file resolves to a location below dir. */
	private static boolean isInDirectory(File dir, File file) {
		// Canonical paths resolve "." and "..", so a name is judged by where it really points. For
		// example, dir .../5 and name ../6/a give .../6/a, which fails the prefix test.
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The added separator stops a sibling such as .../50/a from matching the base .../5.
			// It also makes a path equal to the directory itself fail.
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved, the file counts as outside and the caller refuses
			// it.
			Log.e(TAG, e.toString());
			return false;
		}
	}
	
	/**
	 * Sends the file as multipart field "file", with the session key as field "skey". Returns true
	 * only for HTTP 200, and false for any other status or for an exception.
	 */
	private static boolean uploadFile(String url, String file) {
        boolean res = false;
        PostMethod filePost = null;
        try {
            File upload = new File(file);
        
            filePost = new PostMethod(url);

            Part[] parts = { new StringPart("skey", Setting.SKEY), new FilePart("file", upload) };
            filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
            int status = client.executeMethod(filePost);
            if (status == HttpStatus.SC_OK) {
                res = true;
            }
        } catch (HttpException e) {
            
            // Appends a description of the error to the shared InfoConstants.Exception text, then
            // logs it.
            InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：116\n\t异常信息："+e;
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            
            InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：120\n\t异常信息："+e;
            Log.e(TAG, e.toString());
        }
        return res;
	}
	
	/**
	 * 从API接口下载attachment. 
	 * @param userId
	 * @param attachment
	 * @return true if success, false if fail.
	 * @throws IOException
	 */
	public static boolean downloadAttachment(int userId, Attachment attachment) throws IOException {
		// Unlike the upload methods, a null argument throws IOException here instead of returning
		// false.
		if (attachment == null) {
			throw new IOException("传入attachment不能为空");
		}
		
		// The URL is keyed by the attachment id, but the local path is keyed by the note id, so
		// all attachments of one note share one folder.
		String url = API_DOMAIN + "rsync/attachment/" + attachment.getAttachmentId() + "/download.xml?skey=" + Setting.SKEY;
		String noteId = String.valueOf(attachment.getNoteId());
		String fileName = attachment.getName();
		String file = Setting.ATTACHMENT_DIR_PATH + "/" + noteId + "/" + fileName;
		boolean ok = false;
		// A name that resolves outside the note's folder returns false before any network request.
		if (!isInDirectory(new File(Setting.ATTACHMENT_DIR_PATH + "/" + noteId), new File(file))) {
			Log.e(TAG, "attachment文件名无效: " + fileName);
			return ok;
		}

		// downlad attachment file ...
		try {
			// A missing remote file comes back from downloadFile as FileNotFoundException and
			// becomes false here. Other I/O errors have already been turned into false inside
			// downloadFile.
			ok = downloadFile(url, file, attachment.getNoteId());
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
		} 
		return ok;
	}
	
	/**
	 * Does the same download as downloadAttachment, but for the com.tallenex.data.Attachment type.
	 * It adds one step: the DbHelper record is written only after the file has arrived.
	 */
	public static boolean downloadAttachments(int userId,
			com.tallenex.data.Attachment attachment) throws IOException {
		if (attachment == null) {
			throw new IOException("传入attachment不能为空");
		}
		
		String url = API_DOMAIN + "rsync/attachment/" + attachment.getAttachment_id()
				+ "/download.xml?skey=" + Setting.SKEY;

		long noteId = attachment.getNote_id();
		String fileName = attachment.getName();
		String file = Setting.ATTACHMENT_DIR_PATH + "/" + noteId + "/" + fileName;
		boolean ok = false;
		if (!isInDirectory(new File(Setting.ATTACHMENT_DIR_PATH + "/" + noteId), new File(file))) {
			Log.e(TAG, "attachment文件名无效: " + fileName);
			return ok;
		}

		// downlad attachment file ...
		try {
			ok = downloadFile(url, file, attachment.getNote_id());
			if (ok) {
				DbHelper.getInstance().createOrUpdateAttLists(attachment);
			}
		} catch (FileNotFoundException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：168\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		} 
		return ok;
	}
	
	/**
	 * 将resource文件存入本地SD卡. 
	 * @param resUrl
	 * @param userId
	 * @param noteId
	 * @return true if success, false if fail.
	 * @throws IOException
	 */
	public static boolean downloadResource(String resUrl, int userId, long noteId) throws IOException {
		// A null or empty URL throws. The local name is the text after the last "/", so a/b/c.png
		// gives c.png; a URL with no slash is used whole, because lastIndexOf returns -1.
		if (StringUtils.isEmpty(resUrl)) {
			throw new IOException("resUrl不能为空!");
		}

		String filename = resUrl.substring(resUrl.lastIndexOf("/") + 1);
		String filePath = Setting.RESOURCE_DIR_PATH + "/" + noteId + "/" + filename;
		
		return downloadFile(resUrl, filePath, noteId);
	}
	
	/** Utility for downloading a file. */
	private static boolean downloadFile(String url, String file, long noteid)
			throws FileNotFoundException {
	    // Returns true once the whole body has been copied. A 404, or a failure to open the local
	    // file, ends in a FileNotFoundException that names the URL. A malformed URL or any other
	    // I/O error is logged and gives false.
	    boolean success = false;
		InputStream input = null;
		OutputStream output = null;
		try {
			File target = new File(file);
			
			// Creates the noteId folder on first use. If it cannot be made, opening the
			// FileOutputStream below throws FileNotFoundException.
			if (!target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}

			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.connect();
			// Only 404 is singled out here. Other error statuses reach getInputStream, which
			// throws IOException for them.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException();
			}

			input = conn.getInputStream();
			output = new FileOutputStream(file);

			// Copies the body in 40 * 1024 = 40960-byte chunks and writes only the count each read
			// returns.
			int bufferSize = 40 * 1024;
			byte[] buffer = new byte[bufferSize];
			int size = 0;
			while ((size = input.read(buffer, 0, bufferSize)) != -1) {
				output.write(buffer, 0, size);
			}

			success = true;
			// Returning inside the try still runs the finally block, so both streams are closed on
			// success too.
			return success;
		} catch (MalformedURLException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t"+"noteid："+noteid+"\n"+"\t代码所在类：HttpUtil\n\t代码所在行：225\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		} catch (FileNotFoundException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t"+"noteid："+noteid+"\n"+"\t代码所在类：HttpUtil\n\t代码所在行：229\n\t异常信息："+e;
			// Rethrown with the URL so callers can tell which file failed. The finally block still
			// closes any stream that was opened.
			throw new FileNotFoundException("网络资源不存在 : " + url);
		} catch (IOException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t"+"noteid："+noteid+"\n"+"\t代码所在类：HttpUtil\n\t代码所在行：233\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		} finally {
			// Errors on close are ignored, so they cannot change a result that has already been
			// decided.
			if (input != null) {
				try {input.close();} catch (IOException e) {}
			}
			if (output != null) {
				try {output.close();} catch (IOException e) {}
			}
		}

		return success;
	}
	
	/**
	 * Asks for changes since maxRevision, with gzip=false. Returns the raw response body, or null
	 * after any exception.
	 */
	public static String request(int maxRevision) {
		boolean isGzip = false;
		String url = requestUrl + Setting.SKEY + "&rev=" + maxRevision + "&gzip=" + isGzip;

		try {
			return doGet(url);
		} catch (HttpException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：261\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		} catch (Exception e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：265\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		}
		return null;
	}
	
	/**
	 * Logs in in two steps. A random index fetches a token from prelogin.xml. The password is then
	 * passed through MD5Util.encrypt, prefixed with the token and a hyphen, and passed through
	 * again. The same index is sent with the login so both requests match. Returns the login
	 * response body, or null on an error.
	 */
	public static String login(String username, String password) {
		// get token 
		String index = UUID.randomUUID().toString();
		String preLoginUrl = API_DOMAIN + "prelogin.xml?index=" + index; 
		try {
			String token = doGet(preLoginUrl);
			String passwd = MD5Util.encrypt(token + "-" + MD5Util.encrypt(password));

			NameValuePair[] data = { 
					new NameValuePair("index", index), 
					new NameValuePair("usr", username), 
					new NameValuePair("pwd", passwd) };
			
			return doPost(loginUrl, data);
		} catch (HttpException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			
			Log.e(TAG, e.toString());
		}

		return null;
	}

	private static boolean uploadResource(String file, long noteId, String skey) {
		boolean res = true;
		String url = API_DOMAIN + "rsync/resource/"+noteId+"/upload.xml?skey=" + skey;
		
		PostMethod filePost = null;
		try {
			File upload = new File(file);
		
			filePost = new PostMethod(url);

			Part[] parts = { new StringPart("skey", skey), new FilePart("file", upload) };
			filePost.getParams().setContentCharset("UTF-8");
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
			client.executeMethod(filePost);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			res = false;
		}
		return res;
	}

	/**
	 * 通过API查询Note的最新Revision数据. 
	 * @param noteRevision
	 * @return response string if success, null if fail.
	 */
	public static String queryRichNote(NoteRevision noteRevision) {
		// Returns null without a request if the revision or its note id is missing. Otherwise it
		// posts the revision as XML with the key and gzip=false, and returns the body, or null on
		// an error.
		if (noteRevision == null || noteRevision.getNoteId() == null) {
			return null;
		}
		
		long noteId = noteRevision.getNoteId();
		String url = API_DOMAIN + "rsync/note/" + noteId + "/request.xml";
		String xml = XMLUtil.buildNoteRevisionXML(noteRevision);
		NameValuePair[] data = { 
				new NameValuePair("skey", Setting.SKEY), 
				new NameValuePair("xml", xml),
				new NameValuePair("gzip", "false") };
		
		String response = null;
		try {
			response = doPost(url, data);
		} catch (HttpException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：318\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：322\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		}
		return response;
	}
	
	/**
	 * Posts category XML. Returns null for empty input or for a failed request. A failure is
	 * recorded in InfoConstants.Exception but not passed to Log.
	 */
	public static String uploadCategory(String data) {
		if (StringUtils.isEmpty(data)) {
			Log.e(TAG, "uploadCategory传入xml不能为空");
			return null;
		}
		
		String url = API_DOMAIN + "rsync/category/upload.xml";

		NameValuePair[] parameters = { new NameValuePair("skey", Setting.SKEY),
						new NameValuePair("xml", data),
						new NameValuePair("gzip", "false") 
						};

		String response = null;
		try {
			response = doPost(url, parameters);
		} catch (HttpException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：339\n\t异常信息："+e;
		} catch (IOException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：342\n\t异常信息："+e;
		}
		return response;
	}

	/**
	 * Posts note XML in the same shape as uploadCategory: key, xml and gzip=false. Errors are
	 * recorded and also logged.
	 */
	public static String uploadRichNote(String data) {
		if (StringUtils.isEmpty(data)) {
			Log.e(TAG, "UploadRichNote时传入xml不能为空!");
			return null;
		}
		
		String url = API_DOMAIN + "rsync/note/upload.xml";
		NameValuePair[] parameters = { new NameValuePair("skey", Setting.SKEY),
						new NameValuePair("xml", data), 
						new NameValuePair("gzip", "false") 
						};

		String response = null;
		try {
			response = doPost(url, parameters);
		} catch (HttpException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：358\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			
			InfoConstants.Exception+= "\n"+InfoConstants.Exceptions+"\t代码所在类：HttpUtil\n\t代码所在行：362\n\t异常信息："+e;
			Log.e(TAG, e.toString());
		}
		return response;
	}

	/**
	 * Returns the body as a string for any status code. HttpException and IOException pass to the
	 * caller.
	 */
	private static String doGet(String url) throws HttpException, IOException {
		GetMethod get = new GetMethod(url);
		client.executeMethod(get);
		String response = get.getResponseBodyAsString();

		return response;
	}

	private static String doPost(String url, NameValuePair[] data)
			throws HttpException, IOException {
		PostMethod post = new PostMethod(url);
		post.setRequestBody(data);
		// Sets UTF-8 as the content charset so non-ASCII parameter values, such as XML text, are
		// sent in UTF-8.
		post.getParams().setParameter("http.protocol.content-charset", "utf-8");

		client.executeMethod(post);
		String response = post.getResponseBodyAsString();
		return response;
	}
}
