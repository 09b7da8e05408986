/*
 * Holds server endpoint addresses as static strings, most built by joining paths onto base.
 * Several end with a query parameter name such as phone=, so callers append the value directly.
 */
package com.evmelin.wclm1041.request;

public class Urls {
	public static String base = "http://dl.vendor.example";
	/**
	 * The derived strings are computed once when the class loads, so assigning base or ip later
	 * does not change net, api or the endpoints below.
	 */
	public static String	ip	 = base;
	public static String	net	 = ip + "/net/";
	public static String	api	 = ip + "/api/";

	/**
	 * Resolves to the same address as findGridView.
	 */
	public static String ad_icon = api + "ad_icon.php";//广告图片
	public static String update = ip + "/api/check_version.php";//检查更新
	public static String findGridView = ip + "/api/ad_icon.php";//广告轮播图片
	public static String findcycle = ip + "/api/add_pic.php";//广告图片

	public static String cycleurl = ip + "/net/";//app url

	public static String about = ip + "/net/ddm_list/ddm_about.html";//关于我们

	//费率说明
	public static String phoneList = ip + "/net/ddm_list/billed.php";

	//清米云参数根据phone获取cliets
	public static String qinglive = "http://dl.vendor.example/api/qmy/createClients.php?phone=";
	//达人淘自逍转淘宝
	public static String mTosnapu = "http://dl.vendor.example/api/taobao.php";
	//获取验证码
	public static String mVerificationcode= ip+"/api/message.php?phone=";
	//找回密码获取验证码
	public static String mForgotcode = ip+"/api/miss_pwd.php?regnum=";
	//提交·近期来电·页面
	public static String mCallNumber = ip + "/api/callback_info_bak.php";
	//取消回电
	public static String mCancelCallBack = ip + "/call.php?action=cancelcallback&acctname=";

}
