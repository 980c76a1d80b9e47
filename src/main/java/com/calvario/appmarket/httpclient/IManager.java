/*
 * Declares the requests a manager offers to callers. Every method returns void and takes the
 * Observer to notify as its last parameter, so a result can only reach the caller through that
 * Observer. BaseManager implements this interface, and its BaseTask hands each finished
 * BaseResponse to the Observer through notifyObserver. Many methods take long runs of String
 * parameters, so a call with two of them swapped still compiles.
 */
package com.calvario.appmarket.httpclient;

import android.content.Context;

import com.calvario.appmarket.bean.InstallGameinfo;

import java.util.List;

public interface IManager {
	
	public void appupdate(Context context, String packageName,
			String version, Observer observer);
	
	public void register(Context context, String account,
			String phone, String password, String code, Observer observer);
	
	public void registerVerify(Context context, String account, String type,
			String platform, String code, Observer observer);
	
	public void inputPassWord(Context context, String token,
			String account, String encryPassword, String code, Observer observer);
	
	public void accountLogin(Context context, String account,
			String encryPassword, String code, Observer observer);
	
	// 第三方登陆
	public void thirdPartyLogin(Context context, String eqpt, String uid,
			String uname, String usericon, Observer observer);
	
	/**
	 * coinNum is a String here, while the shop methods below take unitCoinNum as an int.
	 */
	public void Raise(Context context, String exchangeId, String coinNum, 
			String status, String token, Observer observer);
	
	// 乐币兑换
	public void exchangeLaShop(Context context, String exchangeId,
			String shopId, String shopNum, int unitCoinNum, Observer observer);
	
	public void touristGetLaShop(Context context, String account,
			int unitCoinNum, int shopId, Observer observer);
	
	// 获取商城信息
	public void getLaShop(Context context, String token, String from,
			String to, int page, int count, Observer observer);
	
	// 获取积分信息
	public void mycoin(Context context, String token, String count,
			String eqpt, int from, int to, Observer observer);
	
    // 获取经验等级
	public void mylevel(Context context, String token, String count,
			String eqpt, int from, int to, Observer observer);
	
	/**
	 * Unlike mycoin and mylevel, from and to are Strings here.
	 */
	public void mytask(Context context, String token, String from,
			String to, Observer observer);
	
	public void getDoTask(Context context, String token, String tid,
			String uid, String uname, String usericon, Observer observer);
	
	// 获取排行榜
	public void getRankList(Context context, String ftype, int page, 
			int count, Observer observer);
	
	public void getVariousTitle(Context context, String token, int page,
			String url, Observer observer);
	
	public void getVariousList(Context context, int page, int count,
			Observer observer);
	
	/**
	 * verifycode and ccc are ints here, whereas LoginStatistic takes verifycode as a String.
	 */
	public void statisticsInAndUn(Context context, String startwords, String type,
			int verifycode, String message, String content, int ccc,
			String uid, Observer observer);
	
	public void LoginStatistic(Context context, String startwords, String type,
			String verifycode, String message, Observer observer);
	
	public void statisticsGame(Context context, String gid, String uid,
			int itemCount,String itemKey,Observer observer);
	
	public void statisticsDetail(Context context, String key,String onLoadRef,
			int current,Observer observer);
	
	public void statisticsDownload(Context context,String video_url,String video_key,
			Observer observer);
	
	// 修改手机号(绑定)
	public void alterPhone(Context context, String newphone, String uid,
			String tid, String start, String end, Observer observer);
	
	// 修改密码
	public void changePsw(Context context, String uid, String oldPsw,
			String newPsw, Observer observer);
	
	// 发送验证码
	public void alterPhoneAuth(Context context, String phone, String uid,
			String action, String getin, Observer observer);
	
	public void editData(Context context, String videocount,
			String videopager, String videosize, String videogender,
			String videoday, String videonick, String videoicon,
			String vtype, Observer observer);
	
	public void pullDownGift(Context context, String mcode, String key,
			String token, Observer observer);
	
	public void exitLogin(Context context, String keyword, String timeline,
			String token, Observer observer);
	
	public void resetPsw(Context context, String username, String phone,
			String newphone, String password, String serialcode, Observer observer);
	
	public void findPsw(Context context, String onUnload, String onLoad,
			String onUnloadRef, Observer observer);
	
	public void findPswVerify(Context context, String newPsw, String account,
			String resetNewPsw, String resetOldPsw, Observer observer);
	
	/**
	 * Takes twelve parameters; type is the only int, so swapping any two of the String arguments
	 * still compiles.
	 */
	public void login(Context context, String eqpt_id, int type, String eqpt,
			String sequen, String uid, String txt, String txtt, String t,
			String acc, String channel, Observer observer);
	
	public void giftDetail(Context context, String id, String version,
			String devicetoken, Observer observer);
	
	public void getGameGift(Context context, int page, int count, String url,
	        String card, Observer observer);
	
	public void getGameNotice(Context context, int page, int count, String url,
            Observer observer);
	
	public void getGameRaiders(Context context, int page, int count,
	        String url, Observer observer);
	
	public void getGameService(Context context, int page, int count,
	        String url, Observer observer);
	
	public void getNetGame(Context context, Observer observer);
	
	public void collected(Context context, String gameid, String eqpt_id,String uid,
	        Observer observer);
	
	public void SomebodyPlay(Context context, String gameid, String eqpt_id,
	        String uid, String eqpt, Observer observer);
	
	public void getRangeInfo(Context context, String url, Observer observer);
	
	public void getSearchHotgridview(Context context, String url,
            int count, Observer observer);
	
	public void getNetGameGift(Context context, int page, int count,String url,
            Observer observer);
	
	public void getNetGameNotice(Context context, int page, int count,
            Observer observer);
	
	public void getSearchList(Context context, int page, int count,
	        String url, Observer observer);
	public void getNetGameServer(Context context, int page, int count,
            Observer observer);
	
	public void getTouchMe(Context context, String url, Observer observer);
	
	/**
	 * url comes before page and count here, as in getMoreNewGame and getGameTop, whereas
	 * getGameRaiders and getGameService take it after them.
	 */
	public void getFirstPubish(Context context, String url, int page, int count
            ,Observer observer);
	
	public void getFirstOpenRecommend(Context context, String url,
            Observer observer);
	public void getMoreNewGame(Context context, String url, int page,
            int count, Observer observer);
	
	public void getGameTop(Context context, String url, int page, int count,
            Observer observer);
	
	/**
	 * Takes page before size, while getClassifyDetaillist takes size before page; both are ints,
	 * so a swapped call still compiles.
	 */
	public void getClassifyList(Context context, String url, String type,
            int page, int size, Observer observer);
	
	public void getClassifyDetaillist(Context context, int size, int page,
            String url, Observer observer);
	public void getHuoDong(Context context, String url, int page,
            int count, Observer observer);
	public void getGameDetail(Context context,String url,String token,Observer observer);
    
    public void getMyGift(Context context, int page, int count,
            String token, Observer observer);
    
    public void feedback(Context context, String fip, String fn,
            String message, String content, Observer observer);
    public void report(Context context, String token,String url,
            String sequen, String message, String txt, String txtt,
            Observer observer);
    
    public void getReportType(Context context, Observer observer);
    
    public void getHome(Context context, Observer observer);
    
    public void getGameActivity(Context context, int page, int count,
            String type, Observer observer);
    
    public void getSomeoneInfo(Context context, String uid, Observer observer);

    public void PushStatistic(Context context, String if_url, String imei,
            String if_down, Observer observer);
    
    /**
     * The only method that takes a collection: the InstallGameinfo list is passed between the uid
     * and imei strings.
     */
    public void getAlreadyInstall(Context context, String uid, List<InstallGameinfo> pm, String imei, Observer observer);
    
    public void getUserInfo(Context context, String imeil, String luserid, String avaterid, String lzone, Observer observer);
    
    /**
     * Seven String parameters in a row, so their order is checked only at runtime, not by the
     * compiler.
     */
    public void bindPhone(Context context, String userid, String validcode, String iplist, String accid,
            String gameid, String channelid, String versionid, Observer observer);
    
    public void getSearchResult(Context context, int page, int count, String flg,Observer observer);
    
}
