/*
 * Loads a Properties table from a classpath resource on first use and returns the readings stored
 * for a single character. Keys are the character's code in upper-case hexadecimal, so U+4E2D is
 * looked up as "4E2D"; characters not in the table give null.
 */
package com.belrefen.util;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PinyinDictionary {
	
	/** Singleton instance */
	private static PinyinDictionary _instance;
	
	/** Unicode-to-pinyin lookup table */
	private Properties _table = null;
	
	private PinyinDictionary() {
		loadTable();	
	}
	
	public static PinyinDictionary getInstance() { 
		if (_instance == null) {
			_instance = new PinyinDictionary();
		}
		return _instance;
	}


	/** opens a resource for reading */
	private BufferedInputStream openAsset(String path) {
		return new BufferedInputStream(PinyinDictionary.class.getResourceAsStream(path));
	}
	
	public static String[] getPinyin(char c) {
		return getInstance().parsePinyinCodes(c);
	}

	/** load the dictionary table into the memory */
	private void loadTable() {
		try {
			_table = new Properties();
			// The table is created before loading, so an IOException leaves it empty and every
			// lookup returns null.
			_table.load(openAsset("/assets/unicode_to_hanyu_pinyin.txt"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String[] parsePinyinCodes(char c) {
		String entry = this.lookup(c);
		if (entry != null) {
			// Takes the text between the first "(" and the last ")" and splits it on commas, so an
			// entry "(a,b)" yields {"a", "b"}.
			String pinyin = entry.substring(entry.indexOf("(") + 1, entry.lastIndexOf(")"));
			return pinyin.split(",");
		}
		return null;
	}

	private String lookup(char c) {
		String key = Integer.toHexString(c).toUpperCase();
		return _table.getProperty(key);
	}
}
