// PersonInfoPic: stand-in for the reader maker's licensed photo decoder, which cannot be had; it refuses every call.
package com.milatro.bluetooth;

import java.nio.charset.StandardCharsets;

/**
 * 身份证文字信息解析。
 * PersonInfoPic 为厂家授权照片解码库的替身：授权无法获得，每次调用都拒绝（返回 -1）。
 */
public class Utility {

    //民族代码 01..56（GB 3304）
    private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
            "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
            "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
            "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};

    /**
     * 解析256字节 UCS-2(UTF-16LE) 文字信息：姓名30，性别2，民族4，出生16，住址70，
     * 身份证号36，签发机关30，有效期起16，有效期止16，保留36（第248字节为证件类型）
     */
    public static void PersonInfoUtoG(byte[] header, IDCardInfo info) {
        // Offsets and lengths are counted in bytes, so each field holds half as many UTF-16
        // characters: the name's 30 bytes are 15 characters. The header must be at least 250 bytes
        // long, or text throws.
        info.peopleName = text(header, 0, 30);
        String sex = text(header, 30, 2);
        // Code "1" maps to 男 and "2" to 女; any other value is shown as read.
        info.sex = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
        info.strNationCode = text(header, 32, 4);
        try {
            // Code "01" parses to 1 and picks index 0, 汉; code "56" picks 基诺.
            info.people = NATIONS[Integer.parseInt(info.strNationCode) - 1];
        } catch (Exception e) {
            // A non-numeric code, or one outside 1..56, throws here, and the raw code is kept as
            // the nation name.
            info.people = info.strNationCode;
        }
        info.birthDay = text(header, 36, 16);
        info.addr = text(header, 52, 70);
        info.IDCard = text(header, 122, 36);
        info.department = text(header, 158, 30);
        info.startDate = date(text(header, 188, 16));
        info.endDate = date(text(header, 204, 16));
        // One UTF-16 character, read from bytes 248 and 249.
        info.certType = text(header, 248, 2);
    }

    private static String text(byte[] data, int offset, int len) {
        // trim strips leading and trailing characters at or below U+0020, such as space padding.
        return new String(data, offset, len, StandardCharsets.UTF_16LE).trim();
    }

    //yyyyMMdd -> yyyy.MM.dd，长期 原样返回
    private static String date(String s) {
        // An eight-digit value such as 12345678 becomes 1234.56.78; text such as 长期 is returned
        // unchanged.
        if (s.matches("\\d{8}")) {
            return s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8);
        }
        return s;
    }

    /**
     * 照片解码（厂家授权解码库的替身，授权无法获得）：拒绝每次调用
     *
     * @return -1 解码失败
     */
    public static int PersonInfoPic(String picPath, byte[] wltData, byte[] licData) {
        // Ignores all three arguments and always returns -1.
        return -1;
    }
}
