package com.tencent.remote.wup;

import OPT.IPListReq;
import OPT.IPListRsp;
import OPT.LoginReq;
import OPT.LoginRsp;
import OPT.PullAppUrlRsp;
import OPT.UserInfo;

import com.qq.a.a.WupPacket;
import com.qq.taf.util.TaggedRecord;
import com.tencent.remote.wup.util.WupLog;

import java.util.ArrayList;

/**
 * Builds the guid and ip list packets and reads the records of replies. APN indexes (0 wifi, 1
 * mobile) go into the records as index + 1, with 0 for an unknown APN.
 */
public final class WupPacketBuilder {
    public static final String SERVANT = "wup";
    private static final String[] APN_NAMES = {"wifi", "mobile"};

    public static WupPacket buildGuidReq(UserInfo userInfo) {
        LoginReq req = new LoginReq();
        req.stUserInfo = userInfo;
        WupPacket packet = new WupPacket(SERVANT, "login");
        packet.put("stLoginReq", req);
        return packet;
    }

    public static WupPacket buildIpListReq(byte[] guid, ArrayList ipTypes, String apnName, int apnType, boolean all) {
        IPListReq req = new IPListReq();
        req.vGUID = guid;
        req.vIPType = ipTypes;
        req.sApn = apnName;
        req.eApnType = apnType;
        req.bAll = all;
        WupPacket packet = new WupPacket(SERVANT, "getIPList");
        packet.put("stIPListReq", req);
        return packet;
    }

    /**
     * The named record of a reply, or null when the reply has none or cannot be read.
     */
    public static TaggedRecord decode(byte[] data, String name) {
        TaggedRecord record = "stLoginRsp".equals(name) ? new LoginRsp()
                : "stIPListRsp".equals(name) ? new IPListRsp()
                : "stPullAppUrlRsp".equals(name) ? new PullAppUrlRsp() : null;
        if (data == null || record == null) {
            return null;
        }
        try {
            return WupPacket.decode(data).get(name, record);
        } catch (RuntimeException x) {
            WupLog.warn("WupPacketBuilder", "decode " + name + " failed: " + x);
            return null;
        }
    }

    public static String getApnTypeName(int apnIndex) {
        return apnIndex >= 0 && apnIndex < APN_NAMES.length ? APN_NAMES[apnIndex] : "unknown";
    }

    public static int getIpType(int apnIndex) {
        return apnIndex >= 0 && apnIndex < APN_NAMES.length ? apnIndex + 1 : 0;
    }

    public static int getApnType(int eApnType) {
        return eApnType - 1;
    }
}
