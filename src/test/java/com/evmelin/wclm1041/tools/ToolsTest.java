/*
 * Plain JUnit tests, with no Robolectric runner, of the tools' phone-number cleanup, pinyin and
 * first letters, MD5, XML tag lookup, pinyin tokens and removal of old files. TemporaryFolder
 * gives each test its own empty directory.
 */
package com.evmelin.wclm1041.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void phoneNumbersLoseSpacesDashesAndCountryCode() {
        // The +86 and 0086 prefixes, spaces and dashes must all reduce to the same 11 digits.
        assertEquals("13800138000", Utils.analysePhoneNumber("+86 138-0013-8000"));
        assertEquals("13800138000", Utils.analysePhoneNumber("008613800138000"));
        assertEquals("13800138000", Utils.analysePhoneNumber("138 0013 8000"));
    }

    @Test
    public void pinyinHasOneSyllablePerCharacterAndFirstLettersIndex() {
        assertEquals("zhang san", Utils.getPinYin("张三"));
        // A Latin word comes out lower-cased as a syllable of its own, and the digit is kept.
        assertEquals("tom li 2", Utils.getPinYin("Tom 李2"));
        assertEquals("Z", Utils.getFirstLetter("zhang"));
        // Anything that is not a letter, and the empty string, must index under #.
        assertEquals("#", Utils.getFirstLetter("3"));
        assertEquals("#", Utils.getFirstLetter(""));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.getMD5("123456"));
        // 16 digest bytes as two hex digits each give 32 characters.
        assertEquals(32, Utils.getMD5("a").length());
    }

    @Test
    public void parseXmlFindsTagOrGivesNull() {
        String xml = "<?xml version=\"1.0\"?><Ret>0</Ret><url>http://u/a.apk</url>";
        assertEquals("0", ParseXML.parseResponseXML(xml, "Ret"));
        assertEquals("http://u/a.apk", ParseXML.parseResponseXML(xml, "url"));
        // A missing tag and a null document must both give null rather than throw.
        assertNull(ParseXML.parseResponseXML(xml, "Val"));
        assertNull(ParseXML.parseResponseXML(null, "Ret"));
    }

    @Test
    public void hanziToPinyinTokens() {
        ArrayList<HanziToPinyin.Token> t = HanziToPinyin.getInstance().get("李Tom绿");
        assertEquals(3, t.size());
        // Type 2 is expected for a hanzi token and 1 for a Latin run, which stays one token with
        // its case kept.
        assertEquals(2, t.get(0).type);
        assertEquals("LI", t.get(0).target);
        assertEquals(1, t.get(1).type);
        assertEquals("Tom", t.get(1).target);
        // 绿 must give LV, with V standing for ü.
        assertEquals("LV", t.get(2).target);
        assertTrue(HanziToPinyin.getInstance().get("").isEmpty());
        assertTrue(HanziToPinyin.getInstance().get(null).isEmpty());
    }

    @Test
    public void deleteFileByDateKeepsFilesOfTheLastWeek() throws Exception {
        File old = tmp.newFile("old.png");
        File recent = tmp.newFile("new.png");
        // 8 days is 691,200,000 ms ago and 6 days is 518,400,000 ms ago, on either side of the
        // expected one-week cut-off.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        recent.setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        new FileUtils().deleteFileByDate(tmp.getRoot().getPath());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
