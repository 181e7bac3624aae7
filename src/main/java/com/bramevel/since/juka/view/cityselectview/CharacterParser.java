/*
 * Converts Chinese text to toneless lowercase pinyin one character at a time with pinyin4j. One
 * formatter is shared through a lazily created singleton.
 */
package com.bramevel.since.juka.view.cityselectview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：小写、不带声调、ü写作v、各字连写，如"北京市"得到"beijingshi"；非汉字原样保留。
 */
public class CharacterParser {

	/**
	 * Created on the first getInstance call; because getInstance is synchronized, only one
	 * instance is made across threads.
	 */
	private static CharacterParser characterParser;

	/**
	 * Set once in the constructor and only read afterwards, so every getSelling call shares it.
	 */
	private HanyuPinyinOutputFormat mFormat;

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written v, e.g. 吕梁 gives lvliang.
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * 词组转拼音。A polyphonic character takes its first reading; null gives "".
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters that are not Chinese. Letters, digits and
				// punctuation therefore fall to the else branch below, so "A市" gives "Ashi".
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If the format were rejected, pinyins stays null and the character itself is
				// appended.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
