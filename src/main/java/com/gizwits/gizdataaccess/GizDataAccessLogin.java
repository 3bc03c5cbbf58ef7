package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;

/**
 * Every method forwards to the shared DataAccessApi instance, together with GizDataAccess.context
 * and this object's credentials and listener. Call GizDataAccess.startWithAppId first, or the
 * context passed on is null. Results arrive through the listener, not as return values.
 */
public class GizDataAccessLogin {

	private GizDataAccessCredentials credentials;

	private GizDataAccessLoginListener loginListener;

	private DataAccessApi loginManager;
	
	/**
	 * 构造方法
	 * 
	 * @param call
	 *            监听回调
	 */

	public GizDataAccessLogin(GizDataAccessLoginListener call) {
		// credentials stays null here, so requests built from this object carry no signing pair.
		this.loginListener = call;
		loginManager = DataAccessApi.getInstance();
		
	}

	/**
	 * 加签构造方法
	 * 
	 * @param key
	 *            加签key
	 * @param secret
	 *            加签secret
	 * @param call
	 *            监听回调
	 */

	public GizDataAccessLogin(String key, String secret,
			GizDataAccessLoginListener call) {
		this.loginListener = call;
		// Key and secret are stored as given. Nothing here checks them for null or empty values.
		credentials = new GizDataAccessCredentials(key, secret);
		loginManager = DataAccessApi.getInstance();

	}

	/**
	 * 匿名登陆
	 * 
	 */
	public void loginAnonymous() {
		loginManager.loginAnonymous(GizDataAccess.context, credentials,
				loginListener);
	}

	/**
	 * 普通用户登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            该用户对应的密码
	 */
	public void login(String username, String password) {
		loginManager.loginWithUsername(GizDataAccess.context, credentials,
				username, password, loginListener);
	}

	/**
	 * 用户注册
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            该用户对应的密码
	 * @param verifyCode
	 *            手机验证码
	 * @param accountType
	 *            账户类型。包括：手机号、邮箱、用户名
	 * 
	 */
	public void registerUser(String username, String password,
			String verifyCode, GizDataAccessAccountType accountType) {
		loginManager.registerUser(GizDataAccess.context, credentials, username,
				password, verifyCode, accountType, loginListener);
	}

	/**
	 * 请求发送短信验证码
	 * 
	 * @param phone
	 *            用户手机号
	 */
	public void requestSendVerifyCode(String phone) {
		loginManager.sendVerifyCode(GizDataAccess.context, credentials, phone,
				loginListener);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param username
	 *            用户名
	 * @param oldPassword
	 *            该用户当前的密码
	 * @param newPassword
	 *            该用户要改变的新密码
	 */
	public void changeUserPassword(String username, String oldPassword,
			String newPassword) {
		loginManager.changePassword(GizDataAccess.context, credentials,
				username, oldPassword, newPassword, loginListener);
	}

	/**
	 * 重置用户密码
	 * 
	 * @param account
	 *            用户名或邮箱或手机号
	 * @param verifyCode
	 *            手机验证码
	 * @param newPassword
	 *            要改变的新密码
	 * @param accountType
	 *            账户类型。包括：手机号、邮箱、用户名
	 */
	public void resetPassword(String account, String verifyCode,
			String newPassword, GizDataAccessAccountType accountType) {
		loginManager.resetPassword(GizDataAccess.context, credentials, account,
				verifyCode, newPassword, accountType, loginListener);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param account
	 *            用户名或邮箱或手机号
	 * @param key
	 *            要修改的信息类型
	 * @param value
	 *            要改变的新值
	 * @param accountType
	 *            账户类型。包括：手机号、邮箱、用户名
	 */
	public void changeUserInfo(String account, String key, String value,
			GizDataAccessAccountType accountType) {
		// key names the field to change and value is its new content. Both are passed through
		// unchecked.
		loginManager.changeUserInfo(GizDataAccess.context, credentials,
				account, key, value, accountType, loginListener);

	}

	/**
	 * 
	 * 第三方账号登录
	 * 
	 * @param accountType
	 *            第三方帐号类型
	 * @param openID
	 *            第三方ID
	 * @param accessToken
	 *            第三方登录获取的access_token
	 */
	public void loginWithThirdAccountType(
			GizDataAccessThirdAccountType accountType, String openID,
			String accessToken) {
		loginManager.loginWithThirdAccount(GizDataAccess.context, credentials,
				accountType, openID, accessToken, loginListener);
	}

	/**
	 * 将匿名用户转为绑定手机的用户
	 * 
	 * @param phone
	 *            用户的手机号码
	 * @param verifyCode
	 *            收到的短信验证码
	 * @param password
	 *            创建该用户的密码
	 * @param oldAnonymousUserToken
	 *            匿名用户身份验证的token
	 *         
	 */
	public void transAnonymousUserToPhoneUser(String phone, String verifyCode,
			String password, String oldAnonymousUserToken) {
		// The forwarded argument order differs from this method's own order. The token goes before
		// phone, verifyCode and password. Keep this order if either signature changes.
		loginManager.transAnonymousUserWithPhone(GizDataAccess.context, credentials,
				oldAnonymousUserToken, phone, verifyCode, password, loginListener);
		
	}

	/**
	 * 将匿名用户转为绑定username的用户
	 * 
	 * @param username
	 *            将要创建的用户名
	 * @param password
	 *            将要创建的用户名对应的密码
	 * @param oldAnonymousUserToken
	 *            匿名用户身份验证的token
	 */
	public void transAnonymousUserToNormalUser(String username,
			String password, String oldAnonymousUserToken) {
		// As above, the token moves ahead of username and password in the forwarded call.
		loginManager.transAnonymousUser(GizDataAccess.context, credentials,
				oldAnonymousUserToken, username, password, loginListener);
	}

}
