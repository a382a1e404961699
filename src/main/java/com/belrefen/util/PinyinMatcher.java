/*
 * Builds every string of per-character initials for a text. Chinese characters in U+4E00 to U+9FA5
 * contribute the first letter of each reading from PinyinDictionary. ASCII letters, digits and '*'
 * stand for themselves, and any other character becomes a fixed placeholder. All choices are then
 * combined and duplicates dropped.
 */
package com.belrefen.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PinyinMatcher {

	/**
	 * Transforms a String array into a Set<String>
	 * @param array String[]
	 * @return Set<String>
	 */
	public static <T> Set<T> toSet(T[] array) {
	   return new HashSet<T>(Arrays.asList(array));
	}
	
	/**
	 * Treats index i as a mixed-radix number with the first array most significant. For
	 * [[a,b],[x,y,z]] there are 6 results: i = 4 picks 4/3 % 2 = 1, giving b, and 4/1 % 3 = 1,
	 * giving y, so the result is "by". No arrays give one empty string, and any empty array gives
	 * none.
	 */
	private String[] cartesianProduct(String[][] source) {
	   int totalCombinations = 1;
	   for (int u=0; u<source.length; u++) {
	      totalCombinations *= source[u].length;
	   }
	   
	   String[] results = new String[totalCombinations];
	   
	   for (int i=0; i<results.length; i++) {
	   
	      String result = "";
	      int width = 1;
	      
	      for (int k=0; k<source.length; k++) {
	         width *= source[k].length;
	         result += source[k][(i / (totalCombinations / width)) % source[k].length];
	      }
	      results[i] = result;   
	   }
	   
	   return results;
	}
	
	/**
	 * Returns a Set<String> with all the possible combinations 
	 * of the Pinyin heads for each character
	 * in <code>text</code>.
	 * 
	 * @param text String
	 * @return Set<String>
	 */
	public Set<String> getPinyinHeads(String text) {
	   
	   char[] sourceChars = text.toCharArray();

	   String[][] sourceStrings = new String[text.length()][];
	   
	   for (int i=0; i<sourceChars.length ;i++) {
	      char sourceChar = sourceChars[i];
	      
	      if (String.valueOf(sourceChar).matches("[\\u4E00-\\u9FA5]+")) {
	         String[] pinyinStrings = PinyinDictionary.getPinyin(sourceChar);
	         sourceStrings[i] = new String[pinyinStrings.length];
	         
	         for (int t=0; t<pinyinStrings.length; t++) {
	            sourceStrings[i][t] = pinyinStrings[t].substring(0,1);
	         }   
	         
	      } else if ((sourceChar >= 'A' && sourceChar <= 'Z') || (sourceChar >= 'a' && sourceChar <= 'z') || (sourceChar >= '0' && sourceChar <= '9') || sourceChar == '*') {
	            sourceStrings[i] = new String[] { String.valueOf(sourceChars[i]) };
	      } else {
	         sourceStrings[i] = new String[] { "null!" };
	      }   
	   }
	   
	   return toSet(cartesianProduct(sourceStrings));
	}
}
