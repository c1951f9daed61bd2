/*
 * Converts text to lowercase pinyin without tones, one char at a time, joining the syllables with
 * no separator.
 */
package com.dorroro.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 描述：汉字转拼音（pinyin4j），非汉字原样保留
 */

public class CnToSpell {

    public static String getFullSpell(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] spells = null;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (spells != null && spells.length > 0) {
                // A character with several readings takes only the first one pinyin4j returns, so
                // the result can differ from the reading meant in context.
                sb.append(spells[0]);
            } else {
                // Characters with no reading, such as Latin letters, digits and punctuation, are
                // appended unchanged, so "北京A1" becomes "beijingA1".
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
