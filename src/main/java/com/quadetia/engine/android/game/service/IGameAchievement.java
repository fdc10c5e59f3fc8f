package com.quadetia.engine.android.game.service;

/**
 * List calls return rows of strings, one inner array per record. checkUser and getCurrentRank
 * match IGameScore.
 */
public interface IGameAchievement {
	
	/**
	 * 检查用户账号是否合法
	 * @param gameId 游戏ID
	 * @param packageName  游戏包名
	 * @param userName 用户名
	 * @param password 密码
	 */
	public String[] checkUser(String gameId, String packageName, String userName, String password);
	
	/**
	 * Rank of one user, found by game id and package name as in the other calls.
	 */
	public int getCurrentRank(String gameId, String packageName, String userName);
	
	/**
	 * 上传游戏成就到服务器
	 * @param gameId 游戏ID
	 * @param achievementId 成就ID
	 * @param achievementName 成就名称
	 * @param userName 用户名
	 * @param score 分数
	 * @param description 描叙
	 * @param date 日期
	 * @param extra1 额外属性1
	 * @param extra2 额外属性2
	 */
	public void uploadGameAchievement(String gameId, String achievementId, String achievementName, String userName, float score,
			String description, String date, String extra1, String extra2);
	
	
	/**
	 * 获取游戏的成就列表
	 * @param gameId 游戏ID
	 */
	public String[][] getAchievementList(String gameId, String packageName, String userName, int getType);
	
	
	/**
	 * 获取指定游戏的成就排行榜数据
	 * @param gameId 游戏ID
	 * @param packageName 游戏包名 
	 * @param num 获取的记录数
	 */
	public String[][] listTopAchievement(String gameId, String packageName, int num);

}
