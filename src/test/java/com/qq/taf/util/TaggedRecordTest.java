/*
 * Tests the tagged binary format. Records are written with TaggedOutput and read back with
 * TaggedInput, checking that ints, longs, strings, lists, byte arrays, nested records and maps
 * survive. Reading by tag must skip fields not asked for and fall back to defaults for absent
 * ones. WupPacket must carry named records through encode and decode, and printTo must render
 * labelled, tab-indented lines.
 */
package com.qq.taf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import OPT.AppUrl;
import OPT.IPListReq;
import OPT.LoginReq;
import OPT.PullAppUrlReq;
import OPT.PullAppUrlRsp;
import OPT.Theme;
import OPT.UpdateThemeReq;
import OPT.UserInfo;

import com.qq.a.a.WupPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class TaggedRecordTest {

    /**
     * Writes the record and reads it into a fresh instance, so the assertions see only decoded
     * values.
     */
    private static <T extends TaggedRecord> T roundTrip(TaggedRecord record, T into) {
        TaggedOutput out = new TaggedOutput();
        record.writeTo(out);
        into.readFrom(new TaggedInput(out.toByteArray()));
        return into;
    }

    /**
     * md5 is derived from the type, so two AppUrls built with different types differ in every
     * field.
     */
    private static AppUrl appUrl(int type, String url) {
        AppUrl appUrl = new AppUrl();
        appUrl.appType = type;
        appUrl.url = url;
        appUrl.md5 = "md5-" + type;
        return appUrl;
    }

    @Test
    public void everyFieldKindRoundTrips() {
        Theme theme = new Theme();
        theme.id = -7;
        // The non-ASCII characters check that string encoding and decoding agree.
        theme.name = "Blue ünïcode";
        // 1L << 40 is beyond int range, so all 64 bits must survive.
        theme.updateTime = 1L << 40;
        theme.previewPicUrls = new ArrayList(Arrays.asList("a.png", "b.png"));
        theme.qubeMaxVersion = 16;
        Theme themeBack = roundTrip(theme, new Theme());
        assertEquals(-7, themeBack.id);
        assertEquals("Blue ünïcode", themeBack.name);
        assertEquals(1L << 40, themeBack.updateTime);
        assertEquals(theme.previewPicUrls, themeBack.previewPicUrls);
        assertEquals(16, themeBack.qubeMaxVersion);
        // md5 was never set on the source and reads back as an empty string.
        assertEquals("", themeBack.md5);

        IPListReq req = new IPListReq();
        // 0xFF is a negative byte and must come back unchanged.
        req.vGUID = new byte[] {1, 2, (byte) 0xFF};
        req.vIPType = new ArrayList(Arrays.asList(1, 7));
        req.eApnType = 3;
        req.bAll = true;
        IPListReq reqBack = roundTrip(req, new IPListReq());
        assertArrayEquals(req.vGUID, reqBack.vGUID);
        assertEquals(req.vIPType, reqBack.vIPType);
        assertEquals(3, reqBack.eApnType);
        assertTrue(reqBack.bAll);

        PullAppUrlRsp rsp = new PullAppUrlRsp();
        rsp.appUrls = new ArrayList(Arrays.asList(appUrl(0, "http://x/0"), appUrl(1, "http://x/1")));
        PullAppUrlRsp rspBack = roundTrip(rsp, new PullAppUrlRsp());
        assertEquals(2, rspBack.appUrls.size());
        assertEquals(rsp.appUrls.get(1), rspBack.appUrls.get(1));

        UserInfo userInfo = new UserInfo();
        userInfo.guid = new byte[] {9, 8};
        PullAppUrlReq pull = roundTrip(new PullAppUrlReq(userInfo, new ArrayList(Arrays.asList(0)), true), new PullAppUrlReq());
        assertArrayEquals(new byte[] {9, 8}, pull.stUserInfo.guid);
        assertTrue(pull.bFirstReq);

        UpdateThemeReq update = new UpdateThemeReq();
        update.infoVersions = new HashMap();
        update.infoVersions.put(5, 50);
        update.infoVersions.put(6, 60);
        assertEquals(update.infoVersions, roundTrip(update, new UpdateThemeReq()).infoVersions);
    }

    @Test
    public void readsSkipUnaskedFieldsAndDefaultAbsentTags() {
        UserInfo userInfo = new UserInfo();
        userInfo.guid = new byte[] {4};
        TaggedOutput out = new TaggedOutput();
        // Tags 0, 1, 2 and 5 are written. Reading tag 5 first must skip the int, the nested record
        // and the list.
        out.write(1, 0);
        out.write(userInfo, 1);
        out.write(new ArrayList(Arrays.asList("x")), 2);
        out.write(7L, 5);
        TaggedInput in = new TaggedInput(out.toByteArray());
        assertEquals(7L, in.read(0L, 5, false));
        // Tag 9 was never written, so the given default 42 comes back.
        assertEquals(42, in.read(42, 9, false));
        assertNull(in.readString(10, false));
        // An absent byte-array tag gives null, not the default array passed in.
        assertNull(new TaggedInput(new byte[0]).read(new byte[1], 0, false));
        try {
            // With required set, a missing tag must throw IllegalStateException.
            new TaggedInput(new byte[0]).read(0, 0, true);
            throw new AssertionError("a missing required tag must fail");
        } catch (IllegalStateException expected) {
        }

        // a record read from a fresh one keeps its defaults; a null string stays absent
        AppUrl empty = new AppUrl();
        // A null string is not written and reads back as null, while md5 keeps its non-null
        // default.
        empty.url = null;
        AppUrl back = roundTrip(empty, new AppUrl());
        assertEquals(0, back.appType);
        assertNull(back.url);
        assertFalse(back.md5 == null);
    }

    @Test
    public void packetCarriesNamedRecords() {
        LoginReq login = new LoginReq();
        login.stUserInfo = new UserInfo();
        login.stUserInfo.guid = new byte[] {1, 2, 3};
        WupPacket packet = new WupPacket("login", "getGuid");
        packet.put("stLoginReq", login);

        WupPacket back = WupPacket.decode(packet.encode());
        assertEquals("getGuid", back.getFuncName());
        assertEquals("login", back.servantName);
        LoginReq loginBack = (LoginReq) back.get("stLoginReq", new LoginReq());
        assertArrayEquals(new byte[] {1, 2, 3}, loginBack.stUserInfo.guid);
        // A name that was never put into the packet gives null.
        assertNull(back.get("stLoginRsp", new LoginReq()));
    }

    @Test
    public void displayPrintsLabelledLinesWithNestedLevels() {
        UpdateThemeReq update = new UpdateThemeReq();
        update.userInfo = new UserInfo();
        update.userInfo.guid = new byte[] {(byte) 0xAB, 1};
        update.infoVersions = new HashMap();
        update.infoVersions.put(3, 4);
        StringBuilder text = new StringBuilder();
        update.printTo(text, 1);
        // One tab per level. A nested record is wrapped in braces, bytes print as hex (AB01), and
        // the map header shows its size {1} with entries one level deeper.
        assertEquals("\tstUserInfo: {\n\t\tvGuid: AB01\n\t}\n\tmInfoVer: {1}\n\t\t3: 4\n", text.toString());

        PullAppUrlRsp rsp = new PullAppUrlRsp();
        rsp.appUrls = new ArrayList(Arrays.asList(appUrl(2, "u")));
        text = new StringBuilder();
        rsp.printTo(text, 0);
        // The list header shows its count [1] and elements are labelled by index. The unset
        // sFileSize prints as empty.
        assertEquals("vtPullAppUrl: [1]\n\t0: {\n\t\teAppType: 2\n\t\tsUrl: u\n\t\tsMd5: md5-2\n\t\tsFileSize: \n\t}\n",
                text.toString());
    }
}
