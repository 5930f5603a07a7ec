/*
 * Holds the backend addresses as static strings: a scheme, a host-and-context root in urlStr, a
 * picture root in urlPic, and one path per server action. Each path starts with "/" so it can be
 * appended to a root. Most paths are public non-final fields, so any code can reassign them at
 * runtime. Several actions share one path, such as customerSave and customerLoginSave, or stSelect
 * and findStoreByName. getCarPhotoURL is the only logic: it joins the scheme, the picture root and
 * the stored customer id, decrypted with the shared DESUtil, into a folder URL.
 */
package com.obdalix.xyk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdalix.xyk.encrypt.DESUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

/** 
 * @ClassName: ConectionURL。
 * @Description: 云服务洗车后台接口类
 */
public class ConectionURL {
	/**
	 * Scheme prefix; urlStr and urlPic leave it out, so it must be put in front when building a
	 * full URL.
	 */
	public static final String HTTP = "http://";
	public static final String KEY = "+XK89H2d9dJqqmffUsUmeTulKOZOV4SOzgpre0ZPthQFXzvIO5347g==";
	/**
	 * Host, port and context path with no scheme and no trailing slash, so action paths that begin
	 * with "/" can be appended directly.
	 */
	public static final String urlStr = "203.0.113.10:8080/server";
	/**
	 * One DESUtil instance shared by the whole class; getCarPhotoURL uses it to decrypt the stored
	 * customer id.
	 */
	public static DESUtil des = new DESUtil();
	/**
	 * Non-final like the other path fields, so a reassignment anywhere changes the path for every
	 * later caller.
	 */
	public static String loginPath = "/custlogin/login.do";
	public static String sendSMS = "/custlogin/sendSMS.do";
	public static String registerPath = "";

	/** 忘记密码 */
	public static String resetPasswordPath = "/custlogin/updateforget.do";

	/** 车辆查询 */
	public static String carFind = "/car/find.do";

	/** 车辆新增 */
	public static String carSave = "/car/save.do";

	/** 完善客户信息一 */
	public static String perfectOne = "/customer/perfectOne.do";

	/** 完善客户信息二 */
	public static String perfectTwo = "/customer/perfectTwo.do";

	/** 客户查询 */
	public static String customerFind = "/customer/find.do";

	/** 省份查询 */
	public static String province = "/province/find.do";

	/** 城市查询 */
	public static String city = "/city/find.do";

	/** 区域查询 */
	public static String area = "/area/find.do";

	/** 注册 */
	public static String customerSave = "/custlogin/save.do";

	/** 直接注册 */
	public static String customerLoginSave = "/custlogin/save.do";

	/** 车辆修改 */
	public static String carUpdate = "/car/update.do";

	/** 预约 */
	public static String orderPublish = "/order/publish.do";

	/** 投诉 */
	public static String feedbackSave = "/feedback/save.do";

	/** 获取验证码（修改密码） */
	public static String updatepwdCode = "/custlogin/forgetPwd.do";

	/** 修改密码 */
	public static String custloginPwd = "/custlogin/pwd.do";

	/** 广告 */
	public static String advertRows = "/advert/rows.do";

	/** 首页附近的店铺 */
	public static String findStore = "/st/findstoFHre.do";

	/** 收藏 */
	public static String collect = "/collect/saves.do";

	/** 查询收藏的商家列表 */
	public static String collectionFind = "/collect/findCollect.do";

	/** 删除收藏 */
	public static String collectionDel = "/collect/del.do";

	/** 收藏的服务列表 */
	public static String collected = "/collect/find.do";

	/** 护车服务预约 */
	public static String order = "/order/orders.do";

	/** 购买年费红包点数 */
	public static String redSave = "/myred/save.do";

	/** 红包查询 */
	public static String redFind = "/myred/find.do";

	/** 预约驳回,需要输入原因 */
	public static String updateOrder = "/order/updateOrder.do";

	/** 订单 */
	public static String orderFind = "/order/findAll.do";

	/** 修改支付方法 */
	public static String updatePay = "/customer/updatePay.do";

	/** FAQ */
	public static String questionFind = "/question/findAll.do";

	/** 城市区域 */
	public static String findAreas = "/st/findAreas.do";

	/** 赠送记录 */
	public static String findFavor = "/favorable/findfavor.do";

	/** ajax获取数据 */
	public static String answer = "/question/answer.do";

	/** 商家服务项目查看 */
	public static String findItems = "/items/findItems.do";

	/** 评论列表 */
	public static String findEvaluate = "/est/rows.do";

	/** 购买服务 */
	public static String buyService = "/io/save.do";

	/** 支付 */
	public static String getPay = "/io/getPayOrIn.do";

	/** 赠送 */
	public static String freeOrder = "/io/findAll.do";

	/** 我的优惠卷 */
	public static String findMyChit = "/myfavorable/find.do";

	/** 获取商家 */
	public static String findStoreString = "/favorable/getStore.do";

	/** 搜索商家 */
	public static String findStoreByName = "/st/select.do";

	/** 保养服务列表 */
	public static String ncFind = "/nc/find.do";

	/** 评论服务 */
	public static String estSave = "/est/save.do";

	/** 商家查询 */
	public static String stSelect = "/st/select.do";

	/** 查询收藏商家 */
	public static String collectFind = "/collect/findStore.do";

	/** 获取单条保养服务信息 */
	public static String ncSingle = "/nc/singles.do";

	/** 我的积分 */
	public static String findIntegral = "/integral/find.do";

	/** 评价列表（rows） */
	public static String estRowString = "/est/rows.do";

	/** 获取平均水平分、星级 */
	public static String getSumString = "/est/getSum.do";

	/** 验证优惠卷是否被使用 */
	public static String chitpayString = "/qrc/isMoney.do";

	/** 根据手机号码获取商家优惠卷 */
	public static String qrcFindChit = "/qrc/findFavorable.do";

	/** 验证商家是否符合提现以及生成二维码 */
	public static String qrcIsObject = "/qrc/isObject.do";

	/** 完成订单 */
	public static String finishOrder = "/qrc/finishOrder.do";

	/** 生成二维码 */
	public static String getDh = "/qrc/dh.do";

	/** 确定网上支付订单 */
	public static String finishOnline = "/qrc/finishOnLine.do";

	/** 提交上传店铺信息，获取店铺id、电话、详细地址等 */
	public static String getStore = "/st/storeinfo.do";

	/** 获取幸运分、幸运星级、是否满足>1000获取积分 */
	public static String getLucky = "/cj/cjs.do";

	/** 获取抽奖产品 */
	public static String findzhanpan = "/cj/find.do";

	/** 得到幸运中奖记录 */
	public static String luckyRecord = "/cj/cjl.do";

	/** 获取商家广告的路径 */
	public static String findAdv = "/bid/findPath.do";

	/** 判断app是否需要更新 */
	public static String isUpdate = "/vu/isUpdate.do";

	/** 对手机充值 */
	public static String isMoney = "/qrc/isMoney.do";

	/** 使用了优惠卷 */
	public static String usedChit = "/qrc/removeFavor.do";

	/** 首页购买服务 */
	public static String first = "/qrc/sd.do";

	/** 首页获取附近店铺 */
	public static String findNear = "/st/near.do";

	/** 取消预约 */
	public static String cancleAppointment = "/order/deleteOrder.do";

	/** 查询个推信息以及分享信息 */
	public static String findGxd = "/myred/findGxd.do";

	/** 完成优惠卷二维码 */
	public static String finishChit = "/qrc/finish.do";

	/** 根据本地保存的客户ID获取车辆图片路径 */
	public static String getCarPhotoURL(Context context) {
		// The customer id is read from the app-private "config" preferences under "customId" and
		// is expected to be stored there in encrypted form.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Stays null if decryption throws UnsupportedEncodingException, so callers must handle a
		// null result.
		String url = null;
		try {
			// File.separator is "/" on Android, so a decrypted id of 42 gives HTTP + urlPic +
			// "/car/42/"; the trailing separator lets callers append a file name directly.
			url = HTTP + urlPic + File.separator + "car" + File.separator
					+ des.decrypt(sp.getString("customId", "")) + File.separator;
		} catch (UnsupportedEncodingException e) {
		}
		// Only UnsupportedEncodingException is caught; any other exception from the preferences or
		// from decrypt passes on to the caller.
		return url;
	}

	/** 图片路径 **/
	public static final String urlPic = "203.0.113.10:8080/album";

	/** 根据手机号查询是否曾免密过和捐过 */
	public static String findByPhone = "/customer/findByPhone.do";

	/** 捐上去 */
	public static String give = "/customer/ctoc.do";
}
