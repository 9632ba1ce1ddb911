/*
 * Builds a short caption around a dish name from a randomly chosen pair of fixed phrases.
 */
package com.evrolix.urundc.query;

import java.util.Random;

public class SpellStr {
	String[] front = {"吃了","吃了","PM2.5爆表，吃了","吃了想点就点的"};
	String[] queen = {"当天可以不敷面膜了！","吃了浑身充满了正能量！","终于有力气与灰霾作斗争！","终于有力气减肥了！"};// 中间加菜名
	
	public String getStr(String name){
		StringBuffer buffer=new StringBuffer();
		Random random=new Random();
		// One index picks from both arrays, so they must stay the same length; index 2 gives
		// front[2] + name + queen[2].
		int index=random.nextInt(front.length);
		buffer.toString();
		buffer.append(front[index]).append(name).append(queen[index]);
		return buffer.toString();
	}
}
