/*
 * Tokenizes text for pinyin search and sorting. get walks the input one char at a time: each char
 * pinyin4j can romanize becomes its own PINYIN token with the first reading, letters and digits
 * gather into a LATIN run, whitespace only ends a run, and any other char becomes an UNKNOWN
 * token. One shared instance holds the pinyin output format.
 */
package com.evmelin.wclm1041.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/** Splits a name into tokens: one upper-case toneless pinyin token per Chinese character, latin runs kept. */
public class HanziToPinyin {

    /**
     * type holds one of the three constants; source is the original text and target the text to
     * use, which is the pinyin for PINYIN and equals source otherwise.
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    private HanyuPinyinOutputFormat mFormat;

    private HanziToPinyin() {
        mFormat = new HanyuPinyinOutputFormat();
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Upper case, no tone marks, and ü written as v, so 女 gives NV.
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] pinyin = null;
            try {
                // A conversion exception is handled like a char with no pinyin.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (Exception e) {
                pinyin = null;
            }
            // Example: "ab张 c!" gives LATIN ab, PINYIN 张→ZHANG, LATIN c, UNKNOWN !; the space adds
            // nothing but splits the runs.
            if (pinyin == null || pinyin.length == 0) {
                // Chinese chars that pinyin4j has no reading for are still letters, so they join a
                // LATIN run.
                if (Character.isLetterOrDigit(c)) {
                    latin.append(c);
                    continue;
                }
                addLatin(tokens, latin);
                if (!Character.isWhitespace(c)) {
                    tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
                }
            } else {
                addLatin(tokens, latin);
                // A char with several readings keeps only the first one pinyin4j lists.
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
            }
        }
        // Flush a run still open at the end of input.
        addLatin(tokens, latin);
        return tokens;
    }

    private void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
            // Clearing the builder lets it collect the next run.
            latin.setLength(0);
        }
    }
}
