/*
 * Builds signed POST requests to a remote HTTP API for accounts, gateways, devices, alarms,
 * videos, data sync, payments, feedback and app updates, all through one shared instance. Each
 * public method follows the same recipe: create an HttpRequest with an endpoint, the listener
 * currently held in the field and a numeric message code, fill a HashMap with the call's
 * parameters, serialize it with StringTool, hash that string into a vcode, add the vcode,
 * serialize again and post the result. The only shared state is the lazily created singleton and
 * the listener it holds. Callers must therefore get the instance, set a listener and only then
 * call a request method. Every request method returns void and ends by calling
 * HttpRequest.connect, so outcomes are seen only through the listener.
 */
package com.elvavik.fractalia.http;

import android.content.Context;

import com.elvavik.fractalia.utils.MD5Util;
import com.elvavik.fractalia.utils.StringTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Meant to be reached through instean with setListener chained in front of a request, e.g.
 * instean(ctx).setListener(l).listDevice(sid); every request method reads the listener field at
 * the moment it constructs its HttpRequest.
 */
public class ConnetionTools {

	/**
	 * Filled lazily by instean and never cleared in this class, so once created the same instance
	 * serves every later caller in the process.
	 */
	private static ConnetionTools connetion;

	/**
	 * Returns the cached instance when one exists and otherwise creates and caches it. Because
	 * callers share this one object, a listener set by one caller is the one used by every later
	 * request until someone replaces it.
	 */
	public static ConnetionTools instean(Context context) {
		if (connetion != null) {
			return connetion;
		} else {
			// The new object is stored before it is returned, so any later call takes the branch
			// above and receives this same object.
			connetion = new ConnetionTools();
			return connetion;
		}
	}

	/**
	 * Handed to each new HttpRequest as its response callback; until setListener runs it is null,
	 * and requests are constructed with that null value.
	 */
	private HttpResponseListener response;

	/**
	 * Replaces the shared listener for every later request. A request that is already constructed
	 * keeps the reference it was given, because Java passes the reference into the HttpRequest
	 * constructor by value.
	 */
	public ConnetionTools setListener(HttpResponseListener response) {
		this.response = response;
		// Returns the cached singleton, which is the same object as this when the instance came
		// from instean, so a request call can be chained directly onto the result.
		return connetion;
	}

	/** 注册 */
	public void register(String phonemac, String gwmac, String gwname,
			String gwssid, String gwip, String tel) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/create";
		// Message code 1 is handed to HttpRequest together with the listener; the four-argument
		// register below uses the same code, so both variants are reported the same way.
		int messageCode = 1;

		// The request captures whatever listener the field holds right now, so setListener has to
		// run before register for the response to reach the intended handler.
		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 手机mac 地址
		map.put("phonemac", phonemac);
		// 网关mac
		map.put("gwmac", gwmac);
		// 网关名称
		map.put("gwname", gwname);
		// 网关ssid
		map.put("gwssid", gwssid);
		// 网关的ip地址
		map.put("gwip", gwip);
		// 手机号码tel
		map.put("tel", tel);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		// The vcode is the MD5 digest of the parameters serialized as they stand at this point,
		// before vcode exists. Every field must therefore already be in the map; a field put
		// afterwards would be posted but not covered by the hash. Here the digest covers phonemac,
		// gwmac, gwname, gwssid, gwip and tel.
		String vcode = getVCode(data);
		// Added only after hashing, so vcode never feeds into its own digest; the map is then
		// serialized a second time so the body carries all parameters plus vcode.
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		// The posted body is the second serialization, which includes vcode; the first string,
		// used only for hashing, lacks it.
		request.setPostData(requestData);
		// Only this overload calls setTime before connecting; every other method leaves
		// HttpRequest at whatever it uses when setTime is not called.
		request.setTime(5);
		// Starts the request; nothing is returned, so the result reaches the caller only through
		// the listener captured at construction.
		request.connect();
	}

	/** 注册 */
	public void register(String phonemac, String gwmac, String gwname,
			String tel) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/create";
		// Same endpoint and message code as the six-argument register, but gwssid and gwip are not
		// sent, so the hash and the body cover four fields plus vcode.
		int messageCode = 1;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 手机mac 地址
		map.put("phonemac", phonemac);
		// 网关mac
		map.put("gwmac", gwmac);
		// 网关名称
		map.put("gwname", gwname);
		// 手机号码tel
		map.put("tel", tel);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		// Unlike the six-argument overload, connect runs here without a preceding setTime call.
		request.connect();
	}

	/** 登陆 */
	public void login(String phonemac, Context context) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/login";
		// Login responses carry message code 2.
		int messageCode = 2;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		map.put("phonemac", phonemac);
		// The app's own package name is taken from the Context and sent as pushtype, so a null
		// Context throws before any request is sent.
		map.put("pushtype", context.getPackageName());
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		// The digest covers exactly phonemac and pushtype, the only two entries present at this
		// point.
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 上传Google推送token */
	public void setGoogleToken(Context context,String sid, String token) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/setgoogletoken";
		// Code 42 marks the push token upload; the package name again comes from the Context, here
		// under the key packetname.
		int messageCode = 42;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 设备token
		map.put("devicetoken", token);
		// 包名
		map.put("packetname", context.getPackageName());
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		// sid, devicetoken and packetname are all in the map before hashing, so all three are
		// covered by the vcode.
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}
	
	/** 系统通知 */
	public void notice(String sid, String offset, String count) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/system/notice";
		// offset and count arrive as strings and are passed through unchanged; no parsing or range
		// check happens on this side.
		int messageCode = 3;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 从第几条开始
		map.put("offset", offset);
		// 一次获取多少条
		map.put("count", count);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 发送视频 */
	public void sendMsg(String sid, String file, String latitude,
			String longitude) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/sendsvideo";
		// file, latitude and longitude are sent as plain string values in the signed form body;
		// this method reads no file content, only the string the caller supplies.
		int messageCode = 4;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 文件
		map.put("file", file);
		// 纬度
		map.put("latitude", latitude);
		// 经度
		map.put("longitude", longitude);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 列出设备 */
	public void listDevice(String sid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/gwlist";
		// Only the session id is needed here, so the hash covers sid alone before vcode is added.
		int messageCode = 5;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 删除网关 */
	public void delHostDevice(String gwmac,String sid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/del";
		// Code 37 for gateway deletion; unlike most gateway calls, the gateway is identified by
		// gwmac instead of gwid.
		int messageCode = 37;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关mac
		map.put("gwmac", gwmac);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}
	
	/** 列出设备类型列表 */
	public void listDeviceType(String sid, String gwid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/stdtype";
		// Lists device types for one gateway under code 6, signing sid and gwid.
		int messageCode = 6;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 设备下列出某个类型的设备 */
	public void listDeviceBelow(String sid, String gwid, String type) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/std";
		// listDeviceBelow and listDeviceAll post the same three fields to the same endpoint; their
		// message codes, 14 here and 38 there, are the only difference between the two requests.
		int messageCode = 14;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 设备类型
		map.put("type", type);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}
	
	/** 列出网关下的控制信息 */
	public void listControl(String sid, String gwid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/control";
		// Code 41 for the control listing; like most gateway reads, it signs sid and gwid only.
		int messageCode = 41;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 设备下列出所有类型的设备 */
	public void listDeviceAll(String sid, String gwid, String type) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/std";
		// Identical to listDeviceBelow apart from message code 38.
		int messageCode = 38;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 设备类型
		map.put("type", type);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 得到某个单品所有设备的状态 */
	public void getSingleDeviceStatue(String sid, String gwid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/detail";
		// Code 7; the body is sid, gwid and vcode.
		int messageCode = 7;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 得到某个网关的配置参数 */
	public void getSingleGWConfig(String sid, String gwid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/";
		// Code 8; signs and posts sid and gwid in the same form as the other gateway reads.
		int messageCode = 8;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 得到指定网关的报警记录 */
	public void getAlarmRecord(String sid, String gwid, String offset,
			String count, String querytime) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/alarm";
		// Five fields are hashed here: sid, gwid, offset, count and querytime, all passed through
		// as the caller's strings.
		int messageCode = 9;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 从第几条开始
		map.put("offset", offset);
		// 一次查询多少条
		map.put("count", count);
		// 查询时间
		map.put("querytime", querytime);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 按设备类型得到指定网关的报警记录 */
	public void getAlarmRecordByType(String sid, String gwid, String offset,
			String count, String type, String querytime) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/alarmbytype";
		// Adds type to the getAlarmRecord fields and posts to its own endpoint, so six fields are
		// hashed before vcode is appended.
		int messageCode = 9;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 从第几条开始
		map.put("offset", offset);
		// 一次查询多少条
		map.put("count", count);
		// 设备类型
		map.put("type", type);
		// 查询时间
		map.put("querytime", querytime);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 查询某个网关的所有成员 */
	public void getGWMember(String sid, String gwid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/members";
		// Code 10 lists a gateway's members; memberid values from that list are what delGWMember
		// below sends back.
		int messageCode = 10;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 删除某个网关的指定成员 */
	public void delGWMember(String sid, String gwid, String memberid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/delmember";
		// Code 11; the member is addressed within a gateway, so gwid and memberid travel together
		// with sid.
		int messageCode = 11;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 成员id
		map.put("memberid", memberid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 通过二维码中的添加码得到添加信息 */
	public void getAddInfo(String code) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/getaddinfo";
		// Sends no session id: the body is only the add code and its vcode.
		int messageCode = 29;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 添加码
		map.put("addcode", code);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 上传网关地址 */
	public void getAddress(String address, String mac) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/setaddress";
		// Although named as a getter, this method uploads data: it posts addr and gwmac under code
		// 32, without a session id.
		int messageCode = 32;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 地址
		map.put("addr", address);
		// 网关mac
		map.put("gwmac", mac);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 添加某个网关的成员 */
	public void addGWMember(String sid, String code, String phonemac,
			String tel, String name, String no,Context context) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/addtogw";
		// Code 30; the body holds phonemac, code, tel, name, no and the package name from the
		// Context, and all six are hashed.
		int messageCode = 30;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 手机mac
		map.put("phonemac", phonemac);
		// 邀请码
		map.put("code", code);
		// 手机号
		map.put("tel", tel);
		// 成员昵称
		map.put("name", name);
		// 编号
		map.put("no", no);
		// 包名
		map.put("packetname", context.getPackageName());
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 获取某个网关邀请码 */
	public void getInviCode(String sid, String gwid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/gw/code";
		// Code 13 fetches a gateway's invitation code with sid and gwid.
		int messageCode = 13;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 网关id
		map.put("gwid", gwid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 上传配置参数 */
	public void config(String gwid, String sid, String type, String json) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/appsync";
		// The JSON text is sent as the data value and serialized like any other string, so the
		// vcode is computed over the serialized form of the JSON rather than the raw text.
		int messageCode = 15;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 网关id
		map.put("gwid", gwid);
		// 登陆凭证
		map.put("sid", sid);
		// 类型
		map.put("type", type);
		// 数据json格式
		map.put("data", json);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 查询多网关多命令信息 */
	public void gwlistcmdinfo(String sid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/gwlistcmdinfo";
		// Code 36 needs only the session id, like listDevice.
		int messageCode = 36;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 最近一条数据上传 */
	public void hint(String sid, String type, String id, String json,
			String time) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/appsynchint";
		// Code 18; five fields are hashed: sid, type, id, the JSON data and time.
		int messageCode = 18;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 状态类型
		map.put("type", type);
		// id
		map.put("id", id);
		// 数据json格式
		map.put("data", json);
		// 最近一条数据时间
		map.put("time", time);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 同步数据下载 */
	public void download(String gwid, String sid, String type) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/getappsyncinfo";
		// Code 19 for downloading sync data; gwid, sid and type are hashed.
		int messageCode = 19;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 网关id
		map.put("gwid", gwid);
		// 登陆凭证
		map.put("sid", sid);
		// 类型
		map.put("type", type);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 视频列表 */
	public void videolist(String sid, String offset, String count) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/svideolist";
		// Code 20 pages through videos with caller-supplied offset and count strings.
		int messageCode = 20;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 从第几条开始
		map.put("offset", offset);
		// 一次获取多少条数据
		map.put("count", count);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 视频详情 */
	public void videodetail(String sid, String vid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/svideodetail";
		// Code 23 fetches one video by vid.
		int messageCode = 23;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 视频ID
		map.put("vid", vid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 合并清除日志接口 */
	public void log(String sid, String gwid, String type, String id) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/savedelete";
		// Code 16 for the clear-log request; sid and type are always sent, while gwid and id below
		// are optional.
		int messageCode = 16;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 操作类型
		map.put("type", type);
		// 网关ID
		if (gwid != null) {
			// gwid is optional: when null the key is left out entirely, so it is neither hashed
			// nor posted. For example, log(sid, null, type, "5") hashes sid, type and id only.
			map.put("gwid", gwid);
		}

		// 日志id
		if (id != null) {
			// id is optional in the same way; with both gwid and id null, the vcode covers just
			// sid and type.
			map.put("id", id);
		}
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 获取订单号 */
	public void getOrderNo(String sid, String gwid, String expiry,
			String type, String money) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/orderno";
		// Code 21; sid, type, gwid, expiry and money are all hashed before vcode is added.
		int messageCode = 21;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 类型
		map.put("type", type);
		// 网关id
		map.put("gwid", gwid);
		// 时间
		map.put("expiry", expiry);
		// 支付金额
		map.put("money", money);

		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 获取微信支付订单号 */
	public void getWXOrderNo(String orderno, String expiry, String money) {
		// 网络请求信息
		String url = "http://192.168.1.220/shop/wxpay/unifiedorder.php";
		// Posts to a different host from the api.php methods, under code 33, but signs its body
		// with the same vcode recipe.
		int messageCode = 33;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 订单号
		map.put("orderno ", orderno);
		// 时间
		map.put("expiry", expiry);
		// 支付金额
		map.put("money", money);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 支付接口 */
	public void pay(String out_trade_no) {
		// 网络请求信息
		String url = "http://203.0.113.20/shop/alipay/notify_url_test.php";
		// Also goes to a separate host; the body is out_trade_no plus the vcode computed over it.
		int messageCode = 22;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 订单号
		map.put("out_trade_no", out_trade_no);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** app升级 */
	public void update(String os, String phonemac) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/system/update";
		// Code 27; no session id is sent, only os and phonemac, so the digest covers those two
		// fields.
		int messageCode = 27;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 操作系统
		map.put("os", os);
		// 手机mac地址
		map.put("phonemac", phonemac);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 意见反馈接口 */
	public void feedback(String sid, String name, String tel, String content) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/savedelete";
		int messageCode = 16;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 姓名
		map.put("name", name);
		// 电话
		map.put("tel", tel);
		// 内容
		map.put("content", content);

		// Follows the same pattern as the other methods: sid, name, tel and content are serialized
		// and hashed before vcode is added.
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 问题详情 */
	public void noticedetail(String id, String sid) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/system/noticedetail";
		// Code 24; id and sid are hashed.
		int messageCode = 24;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 问题id
		map.put("id", id);
		// 登陆凭证
		map.put("sid", sid);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 历史数据下载 */
	public void hintDown(String sid, String type, String offset, String count) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/system/noticedetail";
		int messageCode = 24;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 状态类型
		if (type != null)
			map.put("type", type);
		// 从第几条开始
		map.put("offset", offset);
		// 一次拉取多少条数据
		map.put("count", count);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		// type is put only when non-null, so a null type is absent from both the digest and the
		// posted body, leaving sid, offset and count.
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}
	
	/** 获取快报 */
	public void getHint(String sid, String offset, String count) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/gethint";
		// Code 39 pages through hints with offset and count.
		int messageCode = 39;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 从第几条开始
		map.put("offset", offset);
		// 一次拉取多少条数据
		map.put("count", count);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 删除快报 */
	public void delHint(String sid, String id) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/delhint";
		// Code 40 deletes one hint by id.
		int messageCode = 40;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 快报id
		map.put("id", id);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 修改用户名 */
	public void upDataUserName(String sid, String truename) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/setname";
		int messageCode = 34;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 用户名
		map.put("truename", truename);

		// The digest covers sid and truename, the only two fields in the map.
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);

		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 修改用户信息 */
	public void upDataUserInfo(String sid, String truename, String tel) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/setinfo";
		// Code 35 updates name and phone together, so three fields are hashed.
		int messageCode = 35;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 用户名
		map.put("truename", truename);
		// 电话
		map.put("tel", tel);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);

		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/** 同步某个状态类型的所有数据 */
	public void uploadPerson(String sid, String type, String json) {
		// 网络请求信息
		String url = "http://203.0.113.10:5580/api.php/member/appsync";
		// Code 26; same endpoint as config, but gwid is never sent.
		int messageCode = 26;

		HttpRequest request = new HttpRequest(url, response, messageCode);
		request.setMethod("POST");

		Map<String, String> map = new HashMap<String, String>();
		// 登陆凭证
		map.put("sid", sid);
		// 状态类型
		if (type != null) {
			// type is optional here as well; when null the digest and body contain only sid and
			// data.
			map.put("type", type);
		}
		// 数据json格式
		map.put("data", json);
		// 获取vCode
		String data = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		String vcode = getVCode(data);
		map.put("vcode", vcode);
		// 网络请求,提交数据
		String requestData = StringTool.insteans().getRequestData(map, "utf-8")
				.toString();
		request.setPostData(requestData);
		request.connect();
	}

	/**
	 * 生成校验码
	 * 
	 * @param data
	 *            请求参数
	 * @return String 参数的MD5值
	 */
	private String getVCode(String data) {
		// Delegates to MD5Util.MD5Encode with utf-8, so the same serialized string always gives
		// the same vcode. Because the input is exactly the text getRequestData produced, any
		// change to that serialization, such as key order or encoding, changes every checksum this
		// class sends.
		return MD5Util.MD5Encode(data, "utf-8");
	}

}
