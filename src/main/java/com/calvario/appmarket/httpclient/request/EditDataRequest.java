/*
 * Carries a profile edit for a signed-in user, with nickname, sex, birthday, qq and hobby all as
 * strings, plus sid and sign.
 */
package com.calvario.appmarket.httpclient.request;

public class EditDataRequest extends BaseRequest {

	private static final long serialVersionUID = -1023150601541236951L;

	/**
	 * Parameter order differs from field order: profile values come before sid and sign, and hobby
	 * is last, so callers must match this list.
	 */
	public EditDataRequest(String no, String nickname, String sex,
			String birthday, String qq, String sid, String sign,String hobby) {
		this.birthday = birthday;
		this.nickname = nickname;
		this.qq = qq;
		this.sex = sex;
		this.no = no;
		this.sid = sid;
		this.sign = sign;
		this.hobby=hobby;
	}

	/** 协议标识 编辑资料 */
	public String no;
	/** 用户id */
	public String sid;
	/** 用户签名 */
	public String sign;
	/** 用户昵称 */
	public String nickname;
	/** 性别 */
	public String sex;
	/** qq */
	public String qq;
	/** 生日 */
	public String birthday;
	/** 兴趣爱好 */
	public String hobby;

	@Override
	public String fetchUrl() {
		return IRequest.BASE_REQUEST;
	}

}
