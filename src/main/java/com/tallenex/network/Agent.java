/*
 * Wraps the notes web API as one method per endpoint: each builds a URL, mostly by concatenating
 * query values onto a fixed address, sends it through the shared http wrapper as a GET or form
 * POST, and returns the raw Response for the caller to parse. A session key (skey) identifies the
 * logged-in user. getSkey obtains one lazily through a prelogin token exchange and caches it both
 * in this object and in the global Setting, while setSession lets a caller install one directly.
 * Almost every request method catches the wrapper's HttpException, prints it and returns null, so
 * callers must treat a null Response as failure. Avatar upload alone goes through the separate
 * Commons HttpClient to send a multipart body, and getCommentList is the one method that parses
 * its response into a data object.
 */
package com.tallenex.network;

import android.content.SharedPreferences;
import android.util.Log;

import com.tallenex.data.CommentListInfo;
import com.tallenex.data.LoginInfo;
import com.tallenex.utils.MD5Util;
import com.tallenex.utils.Setting;
import com.tallenex.utils.Utils;
import com.tallenex.utils.WebApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;

/**
 * One Agent holds one session. Request methods that take an skey argument use that argument, which
 * shadows the field, so only getSkey, setSession and safeSkey read or fill the cached key.
 */
public class Agent implements Serializable {
	private static final long serialVersionUID = -1486360080128882436L;
	/**
	 * This field is static, so every Agent shares it. The three-argument constructor and
	 * setBaseURL overwrite it for all instances, not just the one they are called on.
	 */
	public static String baseURL = "http://notes-api.example/api/";
	public   static final String TAG="Agent";
	/**
	 * This wrapper sends nearly every request in this class, and it holds the username and
	 * password passed to the constructor or to setCredentials.
	 */
	private HttpClient http = null;
	/**
	 * Each constructor copies this from Setting.USE_SSL. Because the field is static, the Agent
	 * constructed last decides the value for all of them.
	 */
	private static boolean USE_SSL=false;
	private SharedPreferences iPre=null;
	
	/**
	 * This is fully qualified because the simple name HttpClient already refers to the type of the
	 * http field. Only postUserAvatar uses it, for the multipart upload.
	 */
	private org.apache.commons.httpclient.HttpClient client=null;
	/**
	 * This is changed only through setSession and stays -1 until that is called.
	 */
	private int uid=-1;
	/**
	 * An empty string means there is no session yet, so the next getSkey call runs the prelogin
	 * and login exchange.
	 */
	private String skey="";
	
    public void setPref(SharedPreferences pre) {
		this.iPre = pre;
	}

	/**
     * Constructs an API agent
     */
    public Agent() {
    	// The setting is read again on every construction, so a changed Setting.USE_SSL takes
    	// effect for Agents created afterwards.
    	USE_SSL=Setting.USE_SSL;
        http = new HttpClient();
        client=new org.apache.commons.httpclient.HttpClient();
    }

    /**
     * Constructs a rest API agent
     */
    public Agent(String username, String password) {
    	USE_SSL=Setting.USE_SSL;
        // The wrapper keeps these credentials, and getUserID, getPassword and isLoggedIn read them
        // back from it.
        http = new HttpClient(username, password);
        client=new org.apache.commons.httpclient.HttpClient();
    }

    /**
     * Constructs a rest API agent
     */
    public Agent(String username, String password, String baseURL) {
        this(username, password);
        // This assigns the static field through the instance, so the URL applies to every Agent.
        this.baseURL = baseURL;
    }

	/**
	 * This returns the username held by the wrapper, not the numeric uid field.
	 */
	public String getUserID() {
    	return http.getUserId();
    }

    public String getPassword() {
        return http.getPassword();
    }
    
    public int getUid()
    {
    	return uid;
    }
    
    /**
     * Installs a session obtained elsewhere. A non-empty skey lets getSkey return it with no
     * network call. Passing null or an empty string makes the next getSkey log in again.
     */
    public void setSession(int uid,String skey){
    	this.uid=uid;
    	this.skey=skey;
    }

    /**
     * 没有skey时先预登录取得token，再用token和密码登录获取skey
     */
    public String getSkey()
    {
    	// On the fast path any non-empty cached key is returned as is, without asking the server
    	// whether it is still accepted.
    	if(skey!=null&&!skey.equals(""))
    	{
    		return skey;
    	}
    	try{
    		// The same random UUID is sent as the index value to both prelogin and login, which
    		// ties the two requests of one exchange together.
    		String uuid=UUID.randomUUID().toString();
    		Response res=prelogin(uuid);
    		if(res!=null)
    		{
    			// The token is the whole response body with line breaks removed, so a body of
    			// "abc\n" gives the token "abc".
    			String token=res.asString().replace("\n", "");
    			String md5Pwd=Setting.PASSWORD;
    			// The stored password is not sent as it is. The wrapper posts MD5 of the token, a
    			// dash and Setting.PASSWORD. With token "abc" and stored value "p", the hashed
    			// input is "abc-p".
    			Response loginRes=login(Setting.USERNAME, MD5Util.encrypt(token+"-"+md5Pwd), uuid);
    			if(loginRes!=null)
    			{
    				// The first loginInfo element of the reply is parsed, and this method uses
    				// only its result code, its skey and its user id.
    				LoginInfo reg=LoginInfo.create((Element)loginRes.asDocument().getElementsByTagName("loginInfo").item(0));
    				if(WebApi.LOGIN_SUCCESS!=reg.result.code)
    				{
    					// A rejected login returns null and leaves the cached key and Setting
    					// unchanged, so the next call tries the whole exchange again.
    					return null;
    				}
    				// The key is stored both globally in Setting and in this object, together with
    				// the user id, so code that reads Setting sees the same session.
    				Setting.SKEY=reg.skey;
    				skey=reg.skey;
    				Setting.USER_ID=reg.user.user_id;
    			}
    		}else{
    			System.out.println("res is null!!!");
    		}
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	// This line is reached after a success, after a failed prelogin, or after a transport
    	// error. In the failure cases it still returns the earlier value, which is normally the
    	// empty string.
    	return skey;
    }
    public void setCredentials(String username, String password) {
        http.setCredentials(username, password);
    }

    /**
     * Both values must be non-empty according to Utils.isEmpty. Nothing is sent to the server.
     */
    public static boolean isValidCredentials(String username, String password) {
        return !Utils.isEmpty(username) && !Utils.isEmpty(password);
    }

    public HttpClient getHttpClient(){
    	return http;
    }
    /**
     * Tests if a valid credential is set.
     *
     * @return if a valid credential is set
     */
    public boolean isLoggedIn() {
        // This looks only at the credentials held by the wrapper, not at skey, so it can be true
        // before any login request has succeeded.
        return isValidCredentials(http.getUserId(), http.getPassword());
    }

    public void setBaseURL(String baseURL)
    {
    	this.baseURL=baseURL;
    }
    
    public String getBaseURL()
    {
    	return this.baseURL;
    }
    
    // 日志中隐藏skey
    private static String hideSkey(String url)
    {
    	// Masks everything after the first "skey=" before logging, so "list.xml?pid=1&skey=abc"
    	// becomes "list.xml?pid=1&skey=***".
    	int index=url.indexOf("skey=");
    	// The cut keeps the five characters of "skey=" itself. Any parameters after the key are
    	// also dropped from the log, and a URL without "skey=" comes back unchanged.
    	return index<0?url:url.substring(0, index+5)+"***";
    }
    
    /**
     * Sends all five values as form fields in one POST. The method declares no checked exception,
     * so a transport failure is printed and shows up only as a null Response.
     */
    public Response register(String email, String pwd, String usr, String site,
    				String siteLogin){
    
    	Response response = null;
    	String url = "http://notes-api.example/api/register.xml";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("usr", usr));
		params.add(new BasicNameValuePair("site", site));
		params.add(new BasicNameValuePair("siteLogin", siteLogin));

		try {
			response = http.post(url, params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	
    	return response;
    }
    
    /**
     * This is the first half of getSkey's exchange: a GET whose index is the caller's UUID. The
     * response body is the token that getSkey hashes with the password. The method returns null
     * when the request fails.
     */
    public Response prelogin(String uuid) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/prelogin.xml?index=" + uuid;
    	try {
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    /**
     * This is the second half of the exchange. getSkey passes the already hashed value as pwd and
     * the same UUID it gave to prelogin as index.
     */
    public Response login(String usr, String pwd, String index) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/login.xml";
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("usr", usr));
    	params.add(new BasicNameValuePair("pwd", pwd));
    	params.add(new BasicNameValuePair("index", index));
    	try{
    		response=http.post(url, params);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	return response;
    }
    /**
     * Posts the three fields as a form. As with the other request methods, a failure produces null
     * rather than an exception.
     */
    public Response feedback(String content, String email, String tel) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/feedback.xml";
    	ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("content", content));
    	params.add(new BasicNameValuePair("email", email));
    	params.add(new BasicNameValuePair("tel", tel));
    	try{
    		response=http.post(url, params);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return response;
    }
    /**
     * pwd is hashed with MD5Util.encrypt before it is added, so the posted form carries the
     * username and the hash.
     */
    public Response registerNewUser(String email, String usr, final String pwd)throws HttpException {   
        
         String apiUrl = "http://notes-api.example/api//app/register.xml";
         Response response = null;
         ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
         params.add(new BasicNameValuePair("usr", usr));
         params.add(new BasicNameValuePair("pwd", MD5Util.encrypt(pwd)));
         try{
             response=http.post(apiUrl,params);
         } catch(HttpException e){
             e.printStackTrace();
         }
         return response;
    }
    
    /**
     * A GET with the name in the query string. It returns null on transport failure.
     */
    public Response checkUserByName(String usr) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/checkuser.xml?usr=" + usr;
    	try{
    		response=http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	return response;
    }
    /**
     * site becomes part of the path. For example, site "abc" with thirdLogin "t" requests
     * login/abc.xml?thirdLogin=t.
     */
    public Response loginByThridPart(String thirdLogin, String site) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/login/" + site + ".xml?" + "thirdLogin=" + thirdLogin;
    	try{
    	 response=http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	return response;
    }
    /**
     * This only informs the server. The cached skey field and Setting.SKEY are left as they are,
     * so a later getSkey still returns the old key.
     */
    public Response logout(String skey) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/logout.xml?skey=" +skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	
    	return response;
    }
    /**
     * userId goes into the path: 42 gives user/42/show.xml.
     */
    public Response queryUser(int userId, String skey)throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/user/"+ String.valueOf(userId)+"/show.xml?skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	
    	return response;
    }
    /**
     * The request always carries zip=false, the same value that postSync and postSyncUser send.
     */
    public Response queryUserSync(String skey) throws HttpException
    {
    	Response response=null;
    	String url="http://notes-api.example/api/sync/user/request.xml?skey="+skey+"&zip=false";
    	try{
    		response=http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	
    	return response;
    }
    
    /**
     * Default paging asks for page 1 with six entries. The other one-page overloads below use the
     * same 1 and 6, except queryHotNoteList, which asks for 40.
     */
    public Response queryFriendList(int uid,String skey) throws HttpException
    {
    	return queryFriendList(uid, 1 , 6 , skey);
    	
    }
    /**
     * pid selects the page and ps sets the page size. The URL is logged with its key masked and
     * then fetched.
     */
    public Response queryFriendList(int uid,int pId, int pSize, String skey) throws HttpException
    {
    	Response response=null;
    	String url="http://notes-api.example/api/friend/list.xml?" +
    			"userId=" +String.valueOf(uid)+
    			"&pid="+String.valueOf(pId) +
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;
    	try {
    		Log.e(TAG, "queryFriendList--->url" + hideSkey(url));
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    /**
     * 查询共享给我的人数
     * @param pId
     * @param pSize
     * @param skey
     * @return
     * @throws HttpException
     */
    public Response queryShareFriendList(int uid,int pId, int pSize, String skey) throws HttpException
    {
    	// Paging follows the same pid and ps scheme, and the logged URL has its key masked.
    	Response response=null;
    	String url="http://notes-api.example/api/userlist/shared.xml?" +
    			"pid="+String.valueOf(pId) +
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;
    	try {
    		Log.e(TAG, "queryFriendList--->url" + hideSkey(url));
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    /**
     * nid is placed into the path unchanged. For example, N1 gives note/N1/show.xml.
     */
    public Response queryNote(String nid, String skey) throws HttpException
    {
    	Response response = null;
    	String url = "http://notes-api.example/api/note/"
    		+ nid + "/show.xml?skey=" + skey;
    	try{
    		Log.e(TAG, "queryNote--->url" + hideSkey(url));
    		response = http.get(url);
    	} catch(HttpException e) {
    		e.printStackTrace();
    	}

    	return response;
    }
    
    public Response queryShareNoteList(int uid,String skey) throws HttpException
    {
    	// Default paging asks for page 1 with six entries.
    	return queryShareNoteList(uid, 1 , 6 , skey);
    }
    /**
     * Sends pid, ps and skey in the query and logs the URL with the key masked before fetching.
     */
    public Response queryShareNoteList(int uid, int pId,int pSize, String skey) throws HttpException{
    	Response response=null;
    	String url ="http://notes-api.example/api/note/share/list.xml?"
    			+"pid="+String.valueOf(pId) +
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;   	
    	try {
    		Log.e(TAG, "queryShareNoteList--->url" + hideSkey(url));
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    /**
     * 获取指定用户的开放笔记列表
     * @param uid
     * @param pId
     * @param pSize
     * @return
     * @throws HttpException
     */
    public Response  queryUserOpenNoteList(int uid, int pId,int pSize)throws HttpException{
    	// No session key is needed. The user id becomes the file name in the path, as in
    	// notelist/public/42.xml?pid=1&ps=6, which is why the URL is logged without masking.
    	Response response=null;
    	String url ="http://notes-api.example/api/notelist/public/"
    			+String.valueOf(uid)+".xml"+"?"
    			+"pid="+String.valueOf(pId) +
    			"&ps="+String.valueOf(pSize);   	
    	try {
    		Log.e(TAG, "queryUserOpenNoteList--->url" + url);
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;

    }
    
    /**
     * 获取该用户可见的指定用户的开放和给自己共享的笔记。
     * @param uid
     * @param pId
     * @param pSize
     * @param skey
     * @return
     * @throws HttpException
     */
    public Response queryUserShareAndOpenNoteList(int uid, int pId,int pSize, String skey)throws HttpException{
    	// Sends the target user's uid alongside the caller's skey, with the same pid and ps paging
    	// as the other list queries.
    	Response response=null;
    	String url ="http://notes-api.example/api/note/visible/list.xml?"
    			+ "uid="+String.valueOf(uid)+
    			"&pid="+String.valueOf(pId) +
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;
    	try {
    		Log.e(TAG, "queryUserShareAndOpenNoteList--->url" + hideSkey(url));
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
   
    public Response queryHotNoteList(int uid,String skey, String hotType) throws HttpException
    {
    	// The one-page default here is 40 entries instead of the usual 6.
    	return queryHotNoteList(uid,1,40, skey, hotType);
    }
    /**
     * hotType is passed through as a query value. Unlike most list queries, this request is not
     * logged.
     */
    public Response queryHotNoteList(int uid,int pId, int pSize, String skey, String hotType) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/note/hot/list.xml?"+
    			"userId="+String.valueOf(uid)+
    			"&pid="+String.valueOf(pId)+
    			"&ps="+String.valueOf(pSize)+
    			"&skey="+skey+
    			"&hotType="+hotType;
    	
    	try {
    	    response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;    	
    }
    
    /**
     * 获取黑马笔记列表
     * @param time
     * @param ps
     * @return
     * @throws HttpException
     */
    public Response queryBlackHorseNoteList(String time, int ps)throws HttpException{
    	// This list is paged only by time and ps, with no page number. time is sent exactly as the
    	// caller formats it.
    	Response response=null;
    	String url="http://notes-api.example/api/blackhorse/notelist.xml?" +
    			"time="+ time +
    			"&ps="+String.valueOf(ps);
    	try{
    		response = http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	return response;
    }
    
    /**
     * No session key is involved. pid and ps page through the list.
     */
    public Response queryNewNoteList(int pId, int pSize)throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/note/new/list.xml"+
    			"?pid="+String.valueOf(pId)+
    			"&ps="+String.valueOf(pSize);
    	try{
    		response=http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	return response;
    }
    public Response queryNearNoteList(int uid,String skey,String x, String y) throws HttpException {
    	return queryNearNoteList(uid,1 , 6 ,skey , x, y);
    }
    
    public Response queryNearNoteList(int uid, int pId,int pSize, String skey,String x,String y) throws HttpException
    {
    	Response response = null;
    	// x and y are written into the query string here and also put into the parameter list that
    	// is handed to the wrapper's get below.
    	String url = "http://notes-api.example/api/note/near/list.xml?"
    			+ "userId=" + String.valueOf(uid) + 
    			"&pid=" + String.valueOf(pId) +
    			"&ps=" + String.valueOf(pSize) +
    			"&skey=" + skey +
    			"&x="+x+
    			"&y="+y;
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("x", x));
    	params.add(new BasicNameValuePair("y", y));
    	
    	try{
    		response = http.get(url,params);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    
    /**
     * Paging uses count and start instead of the pid and ps pair that the other list queries use.
     */
    public Response queryNoteList(int uid,int count, int start, String skey) throws HttpException
    {
    	Response response = null;
    	String url="http://notes-api.example/api/note/list.xml?"+
				"userId="+String.valueOf(uid)+	
				"&count="+String.valueOf(count)+
				"&start="+String.valueOf(start)+
				"&skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    				
    }
    
    public Response  queryShareUserList(String nid,String uid,String skey)throws HttpException{
    	Response response = null;
    	
    	// The single uid argument is sent under the name uids.
    	String url = "http://notes-api.example/api/note/"
    		+ nid + "/shared_uids.xml?uids=" + uid + "&skey=" + skey;
    	
    	try{
    		response = http.get(url);
    	} catch(HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response queryAttachmentList(String noteId , String skey)throws HttpException{
    	Response response = null;
    	// noteId is placed into the path, and the key goes in the query.
    	String url = "http://notes-api.example/api/attachment/"+noteId+"/list.xml?skey="+skey;
    	try{
    		response = http.get(url);
    	} catch(HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    public Response queryApplyCount(String skey)throws HttpException
    {
    	Response response=null;
    	// Takes only the session key and returns the server's reply or null.
    	String url="http://notes-api.example/api/friend/applys/count.xml?skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response queryApplyList(int pId, int pSize,String skey)throws HttpException
    {
    	Response response=null;
        // Same pid, ps and skey paging as the other list queries. The key is masked in the log.
        String url ="http://notes-api.example/api//friend/apply_list.xml?"
        			+"pid="+String.valueOf(pId) +
        			"&ps="+String.valueOf(pSize) +
        			"&skey="+skey;
        try {
        	Log.e(TAG, "queryFriendList--->url" + hideSkey(url));
        	response=http.get(url);
        } catch (HttpException e) {
        	e.printStackTrace();
        }
        return response;
    }
    public Response queryInviteCode(String skey)throws HttpException
    {
    	Response response=null;
    	// Takes only the session key and returns the server's reply or null.
    	String url="http://notes-api.example/api/invite/code.xml?skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public CommentListInfo getCommentList(String nid, int pId, int pSize, String skey)throws HttpException
    {
    	CommentListInfo commentListInfo;
        // This is the only method here that parses its response for the caller. It reads the first
        // commentListInfo element of the reply.
        Response res=queryCommentList(nid, pId, pSize, skey);
        if(res != null)
        {
            commentListInfo= CommentListInfo.create((Element)res.asDocument().getElementsByTagName("commentListInfo").item(0));
        }else {
        	// When queryCommentList returns null, an empty CommentListInfo is returned instead, so
        	// this branch never hands null to the caller.
        	commentListInfo=new CommentListInfo();
        }   
        return commentListInfo;
    }
    /**
     * 根据用户ID下载用户头像
     * @param uid
     */
    public void DownLoadUserIcon(int uid ,String fileName , String desPath)
    {
    	StringBuilder sb = new StringBuilder();
    	// The address is the base path, then Utils.generatePath for the uid with "/" separators,
    	// then "/" and the file name.
    	sb.append("http://notes-api.example/api/")
    	.append(Utils.generatePath(uid, "/"))
    	.append("/")
    	.append(fileName);
    	try{
    		Response response = http.get(sb.toString());
    		try {
                File file = new File(desPath);
                InputStream inputStream = response.asStream();
                // FileOutputStream creates the file at desPath or truncates an existing one, so an
                // icon already there is replaced.
                OutputStream out = new FileOutputStream(file);
                int len = 0;
                byte[] buf = new byte[1024];
                // Copies the body in chunks of up to 1024 bytes until read reports the end of the
                // stream.
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                inputStream.close();
            } catch (FileNotFoundException e) {
                // A missing directory or a write error is printed and the method returns normally,
                // giving the caller no sign that the download failed.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    }
    public Response queryCommentList(String nid,int pId, int pSize,String skey) throws HttpException
    {
        Response response=null;
        // nid is placed into the path, and pid, ps and skey follow in the query.
        String url ="http://notes-api.example/api/comment/"+nid+"/list.xml?&"
        			+"pid="+String.valueOf(pId) +
        			"&ps="+String.valueOf(pSize) +
        			"&skey="+skey;
        try {
        	Log.e(TAG, "queryCommentList--->url" + hideSkey(url));
        	response=http.get(url);
        } catch (HttpException e) {
        	e.printStackTrace();
        }
        return response;
    }
    
    public Response sendInviteCode(String email) throws HttpException
    {
    	Response response=null;
    	try {
    		// The email goes into the query, and the full URL is logged, since it holds no session
    		// key.
    		String url="http://notes-api.example/api/invite/apply.xml?email="+email;
    		Log.e(TAG, url);
    		response=http.get(url);
    	} catch (HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    public Response searchUser(String keywords,String skey) throws HttpException
    {
    	// Default paging asks for page 1 with six entries.
    	return searchUser(keywords, 1 , 6 , skey);
    }
    /**
     * pid, ps and skey stay in the URL, while the search text travels separately in the parameter
     * list under the name word.
     */
    public Response searchUser(String keywords, int pId, int pSize, String skey) throws HttpException
    {
    	Response response = null;
    	// the keywords go as a form-encoded parameter, so an & + or # in them stays in the value
    	String url = "http://notes-api.example/api/search/user.xml?pid="+String.valueOf(pId)+
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;
    	try{response=http.get(url, new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("word", keywords))));}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response searchFriend(String keywords,String skey) throws HttpException
    {
    	Response response=null;
    	String url="http://notes-api.example/api/friend/search.xml?skey="+skey;
    	// There is no paging here, and the search text is sent as name rather than word.
    	try{response=http.get(url, new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("name", keywords))));}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    public Response searchTag(String keywords,String skey) throws HttpException
    {
    	// Default paging asks for page 1 with six entries.
    	return searchTag(keywords,1,6,skey);
    }
    
    public Response searchTag(String keywords, int pId,int pSize, String skey)throws HttpException
    {
    	Response response=null;
    	String url="http://notes-api.example/api/search/tag.xml?pid="+String.valueOf(pId)+
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;
    	// Same split as searchUser: paging and the key in the URL, the search text as word.
    	try{response=http.get(url, new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("word", keywords))));}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response searchNote(String keywords ,String skey) throws HttpException{
    	// Default paging asks for page 1 with six entries.
    	return searchNote(keywords, 1,6, skey);
    }
    
    public Response searchNote(String keywords,int pId, int pSize,String skey) throws HttpException
    {
    	Response response=null;
    	String url ="http://notes-api.example/api/search/note.xml?pid="+String.valueOf(pId)+
    			"&ps="+String.valueOf(pSize) +
    			"&skey="+skey;
    	// Same split as searchUser: paging and the key in the URL, the search text as word.
    	try{response=http.get(url, new ArrayList<NameValuePair>(Arrays.asList(new BasicNameValuePair("word", keywords))));}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response like(String nid, String skey) throws HttpException
    {
    	Response response=null;
    	// A GET on note/<nid>/like.xml. It returns the reply or null.
    	String url="http://notes-api.example/api/note/"+nid+"/like.xml?skey="+skey;
    	try{response=http.get(url);}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response addFriend(String uid, String skey) throws HttpException
    {
    	Response response =null;
    	// The target user id and the caller's key both go in the query.
    	String url ="http://notes-api.example/api/friend/add.xml?"
    		+"uid=" + uid+"&skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response acceptFriend(String uids,String skey) throws HttpException
    {
    	Response response=null;
    	// uids is passed through as a single string without change. rejectFriend builds the same
    	// query for its own endpoint.
    	String url="http://notes-api.example/api/friend/accept.xml?"+"uids="+uids+"&skey="+skey;
    	try{response=http.get(url);}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response rejectFriend(String uids, String skey) throws HttpException
    {
    	Response response=null;
    	String url="http://notes-api.example/api/friend/reject.xml?"+"uids="+uids+"&skey="+skey;
    	try{response=http.get(url);}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    public Response deleteFriend(String uid, String skey) throws HttpException
    {
    	Response response=null;
    	// The target uid and the caller's key both go in the query.
    	String url="http://notes-api.example/api/friend/delete.xml?"+"uid="+uid+"&skey="+skey;
    	try{response=http.get(url);}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response forgetPassword(String email) throws HttpException
    {
    	Response response=null;
    	// No session is needed, and the email is the only input.
    	String url="http://notes-api.example/api/password/forget.xml?"+"email="+email;
    	try {
			response=http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
    	return response;
    }
    
    public Response findFriends(String site,String names, String skey) throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/site/friend/list.xml?email=";
		try {
			response=http.get(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
    	return response;
    }
    
    public Response share(String nid, String uid, String skey) throws HttpException {
    	Response response = null;
    	// nid goes into the path, and uid is sent as uids. unshare takes the same inputs for the
    	// reverse action.
    	String url ="http://notes-api.example/api/note/"+nid+"/share.xml?"
    	+"uids=" + uid + "&skey=" + skey; 
    	try{
    		response = http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	
        return response;
    }
    
    public Response unshare(String nid, String uid, String skey) throws HttpException 
    {
    	Response response=null;
    	// Same inputs as share. The query carries skey first and then uids.
    	String url ="http://notes-api.example/api/note/"+nid+"/unshare.xml?"+"skey=" + skey + "&uids=" + uid; 
    	try{
    	    response=http.get(url);
    	} catch(HttpException e) {
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response requestSync(String dataType,String lastSyncTime, String skey) throws HttpException{
    	Response response=null;
    	// dataType chooses the path segment, so "note" gives sync/note/request.xml. last_sync_time
    	// is sent as given, and include_content=true is always added.
    	String url="http://notes-api.example/api/sync/"+dataType+"/request.xml?"
    	+"last_sync_time="+lastSyncTime+"&skey="+skey +"&include_content=true";
    	try{    		
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    /**
     * 请求指定地址的资源
     * @param url
     * @return
     * @throws HttpException
     */
    public Response requestResource(String url) throws HttpException {
    	Response response = null;
    	try{
    		// Fetches any absolute URL exactly as given, with no key added, for callers that
    		// already hold a complete address.
    		response = http.get(url);
    	}catch(HttpException e){
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response requestSyncConfrim(String client_id,String user_id, String skey) throws HttpException{
    	Response response=null;
    	// user_id forms the path and client_id goes as client: user 7 and client c give
    	// sync/7/confirm.xml?client=c&skey=k.
    	String url="http://notes-api.example/api/sync/"+user_id+"/confirm.xml?"
    	+"client="+client_id+"&skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response postSync(String skey, String xml )throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/sync/upload.xml?";
    	// The XML document, the key and zip=false all go in the POST form body rather than in the
    	// query string.
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("skey", skey));
    	params.add(new BasicNameValuePair("zip", "false"));
    	params.add(new BasicNameValuePair("xml", xml));
    	
    	try{
    		response=http.post(url, params);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return response;
    }
    public Response postSyncUser(String skey, String xml )throws HttpException{
    	Response response=null;
    	String url="http://notes-api.example/api/sync/user/upload.xml?";
    	// Same form fields as postSync, sent to the user upload endpoint.
    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("skey", skey));
    	params.add(new BasicNameValuePair("zip", "false"));
    	params.add(new BasicNameValuePair("xml", xml));
    	
    	try{
    		response=http.post(url, params);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return response;
    }
    //上传用户头像
    public int postUserAvatar(final String skey, final String path) throws HttpException
    {
    	String url = "http://notes-api.example/api/sync/avatar/upload.xml";
    	int result = -1;
    	try{
    		String filePath = path.replace("file://", "");
    		File f = new File(filePath);
    		PostMethod filePost = new PostMethod(url);
    		// The multipart body has skey as a text part and the file as the avatar part.
    		// FilePart's constructor throws FileNotFoundException for a missing file, which lands
    		// in the IOException handler below.
    		Part[] parts = {
    			new StringPart("skey",skey),
    			new FilePart("avatar",f)
    		};
    		filePost.setRequestEntity(new MultipartRequestEntity(parts,filePost.getParams()));
    		// The return value is the HTTP status code from executeMethod, not a parsed API
    		// result. It stays -1 when an IOException stopped the upload.
    		result = client.executeMethod(filePost);
    		
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    public Response requestGeoPoint(String cellId, String lac) throws HttpException
    {
    	Response response=null;
    	// This is the only request sent to a host other than the notes API. lac and cellId go
    	// straight into its query string.
    	String url="http://www.anttna.com/cell2gps/cell2gps.php?"+
    		"lac="+lac+"&cellid="+cellId;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    public Response collect(String noteId ,String skey) throws HttpException
    {
    	Response response= null ;
    	// noteId is placed into the path, and the key goes in the query.
    	String url="http://notes-api.example/api/note/"+noteId+"/collect.xml?skey="+skey;
    	try{
    		response=http.get(url);
    	}catch(HttpException e)
    	{
    		e.printStackTrace();
    	}
    	return response;
    }
    
    private boolean safeSkey(String oskey){
    	boolean result=false;
    	// A non-null, non-empty key is accepted as it is, with no request sent.
    	if(oskey!=null&&!"".equals(oskey))
    	{
    		result=true;
    	}else{
    		// Otherwise it posts Setting.USERNAME and Setting.PASSWORD directly to login.xml,
    		// without the prelogin token step that getSkey uses.
    		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("usr", Setting.USERNAME));
    		params.add(new BasicNameValuePair("pwd", Setting.PASSWORD));
    		
    		try{
    			Response res=http.post("http://notes-api.example/api/login.xml",params);
    			LoginInfo reg= LoginInfo.create((Element)res.asDocument().getElementsByTagName("loginInfo").item(0));
    			// The returned key goes into Setting.SKEY and into this object's field, the same
    			// two places that getSkey fills.
    			Setting.SKEY=reg.skey;
    			this.skey=reg.skey;
    		}catch(HttpException e)
    		{
    			result=false;
    			e.printStackTrace();
    		}
    	}
    	return result;
    }
}
