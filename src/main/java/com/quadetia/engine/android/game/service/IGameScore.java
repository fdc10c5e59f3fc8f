package com.quadetia.engine.android.game.service;

/**
 * Score counterpart of IGameAchievement. listTopScore asks for at most num records.
 */
public interface IGameScore {
	
	/**
	 * 检查用户账号是否合法
	 * @param gameId 游戏ID
	 * @param packageName  游戏包名
	 * @param userName 用户名
	 * @param password 密码
	 */
	public String[] checkUser(String gameId, String packageName, String userName, String password);
	
	/**
	 * Returns the rank as an int, keyed by game id, package name and user name.
	 */
	public int getCurrentRank(String gameId, String packageName, String userName);
	
	/**
	 * 上传游戏分数到服务器
	 * @param gameId 游戏ID
	 * @param packageName 游戏包名
	 * @param userName 用户名
	 * @param score 分数
	 * @param description 描叙
	 * @param date 日期
	 * @param extra1 额外属性1
	 * @param extra2 额外属性2
	 */
	public void uploadGameScore(String gameId, String packageName, String userName, float score,
			String description, String date, String extra1, String extra2);
	
	
	/**
	 * 获取指定游戏的积分排行榜数据
	 * @param gameId 游戏ID
	 * @param packageName 游戏包名 
	 * @param num 获取的记录数
	 */
	public String[][] listTopScore(String gameId, String packageName, int num);

}
