/*
 * Checks whether every character of a string lies in U+4E00–U+9FA5 and counts them, returning 0, 1
 * or 2 as described below.
 */
package com.torreto.lexue.student.Utils;

import java.util.regex.Pattern;

public class Regular {

	/**
	 * 返回值 0 含有非汉字 1 全是汉字且不少于两个 2 全是汉字但不足两个
	 */
	public static int test(String ss) {
		int result = 2;
		String regEx = "[\u4e00-\u9fa5]";
		Pattern.compile(regEx);
		int num = 0;
		for (int i = 0; i < ss.length(); i++) {
			if (!Pattern.matches(regEx, ss.substring(i, i + 1))) {
				result = 0;
				return result;
			}
			num++;
		}
		// An empty string skips the loop, leaving num at 0 and the result at 2.
		if (num < 2) {
			System.out.println("输入的中文不足两个");

		} else {
			System.out.println("满足");
			result = 1;
		}
		return result;
	}
}
